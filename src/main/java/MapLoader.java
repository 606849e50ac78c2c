/*
 * Reads map definitions from an XML resource with kXML and hands each finished map to
 * MapRecord.register(). load() walks the document as a stream of parser events. It remembers the
 * last trimmed text it saw and, at every end tag, passes the tag name and that text to
 * applyParam(). applyParam() fills the current MapRecord field by field, and agent fields go to
 * the slot given by agentIndex, which advances at each MapasXAgentes end tag. A Mapas end tag
 * registers the record, starts a fresh one and counts it in mapCount; element names are matched
 * ignoring case.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * After load(), mapCount holds the number of Mapas elements that were closed and registered.
 */
public final class MapLoader {

    /*
     * VARIABLES
     */
    private int intValue = 0;
    /**
     * intValue and floatValue are scratch holders for the number parsed inside one applyParam()
     * branch; nothing reads them between calls.
     */
    private float floatValue = 0.0f;

    // Map Data
    private MapRecord mapData = null;
    /**
     * Slot that agent fields are written to; it counts the agent blocks closed so far in the
     * current map and is reset to 0 when the map is registered.
     */
    private int agentIndex = 0;
    /**
     * Incremented once per registered map and never reset by load(), so a second load() adds to
     * it.
     */
    public int mapCount = 0;

    /*
     * MapLoader
     * Constructor
     */
    public MapLoader() {
        // A record exists before any tag is read, so fields seen before the first Mapas end tag
        // have somewhere to go.
        this.mapData = new MapRecord();
    }

    /*
     * load()
     */
    public final void load() throws XmlPullParserException {
        try {
            // The first resource name is tried first and the second only when it is absent; if
            // neither exists a message is printed and load() returns with mapCount unchanged.
            InputStream is = this.getClass().getResourceAsStream("/res/Mapasd.xml");

            if(is == null) {
                is = this.getClass().getResourceAsStream("/res/Mapas.xml");
                if(is == null) {
                    System.out.println("Erro na abertura do arquivo xml de parametros. Mapas=null");
                    return;
                }
            }

            // Read The XML
            InputStreamReader isr = new InputStreamReader(is);
            KXmlParser mapLoader = new KXmlParser();
            mapLoader.setInput(isr);
            // nextTag() moves to the root element, which require() then insists is dataroot;
            // otherwise an XmlPullParserException is thrown, caught below, and nothing is parsed.
            mapLoader.nextTag();

            String paramName = null;
            String paramValue = "";

            mapLoader.require(XmlPullParser.START_TAG, null, "dataroot");
            // Loop through the parameters until the end of the document
            while (mapLoader.next() != XmlPullParser.END_DOCUMENT) {
                // Only TEXT and END_TAG events matter and start tags are ignored, so a value
                // belongs to whichever element ends right after it; if several text events come
                // before an end tag, only the last is kept.
                if (mapLoader.getEventType() == XmlPullParser.TEXT) {
                    // Element text
                    paramValue = mapLoader.getText().trim();
                } else if (mapLoader.getEventType() == XmlPullParser.END_TAG) {
                    // End tag: apply the collected value
                    paramName = mapLoader.getName();
                    if (paramName == null) {
                        paramName = "";
                    }
                    if (paramValue == null) {
                        paramValue = "";
                    }
                    applyParam(paramName, paramValue);
                    // Clearing the value means the next end tag sees only text read after this
                    // one, so a container such as MapasXAgentes never receives its last child's
                    // text.
                    paramValue = "";
                }
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            // Parse errors end up here even though the method declares XmlPullParserException, so
            // a malformed document ends the load after printing the trace, with mapCount counting
            // only the maps registered before the error.
            e.printStackTrace();
        }
    }

    /**
     * Routes one element's text to the matching MapRecord field. Integer fields fall back to 0
     * when the text does not parse, e.g. "12" gives 12 while "" or "12a" gives 0. Float fields do
     * the same, so "1.5" gives 1.5f and "x" gives 0.0f. Names that match no branch are ignored.
     */
    private void applyParam(String name, String value) {
        /* Map Informations */
        if(name.equalsIgnoreCase("CodMapa")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.mapId = this.intValue;
            return;
        }

        if(name.equalsIgnoreCase("NomeMapa")) {
            mapData.setName(value.trim());
            return;
        }

        if(name.equalsIgnoreCase("ArquivoMapa")) {
            mapData.setFileName(value.trim());
            return;
        }

        if(name.equalsIgnoreCase("CodGrupoColisao")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.type = this.intValue;
            return;
        }

        if(name.equalsIgnoreCase("RaioMapa")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.radius = this.intValue;
            return;
        }

        if(name.equalsIgnoreCase("EmDebug")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.debugMode = this.intValue;
            return;
        }

        if(name.equalsIgnoreCase("CodFormaDeVencer")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.goalType = this.intValue;
            return;
        }

        if(name.equalsIgnoreCase("PosicaoFinalX")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.goalX = this.floatValue;
            return;
        }

        if(name.equalsIgnoreCase("PosicaoFinalY")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.goalY = this.floatValue;
            return;
        }

        if(name.equalsIgnoreCase("PosicaoFinalZ")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.goalZ = this.floatValue;
            return;
        }

        /* Story Line */
        if(name.equalsIgnoreCase("Story01")) {
            // Story01 to Story07 fill label slots 0 to 6 of the current map, one slot per element.
            mapData.setLabel(value.trim(), 0);
            return;
        }

        if(name.equalsIgnoreCase("Story02")) {
            mapData.setLabel(value.trim(), 1);
            return;
        }

        if(name.equalsIgnoreCase("Story03")) {
            mapData.setLabel(value.trim(), 2);
            return;
        }

        if(name.equalsIgnoreCase("Story04")) {
            mapData.setLabel(value.trim(), 3);
            return;
        }

        if(name.equalsIgnoreCase("Story05")) {
            mapData.setLabel(value.trim(), 4);
            return;
        }

        if(name.equalsIgnoreCase("Story06")) {
            mapData.setLabel(value.trim(), 5);
            return;
        }

        if(name.equalsIgnoreCase("Story07")) {
            mapData.setLabel(value.trim(), 6);
            return;
        }

        /* Agents Informations */
        if(name.equalsIgnoreCase("CodAgente")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            // Agent fields are written to slot agentIndex, so each agent field must appear before
            // the MapasXAgentes end tag that closes its block; a field after it lands in the next
            // slot.
            mapData.setAgentId(this.intValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("SeqAgente")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.setIndex(this.intValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("Equipe")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.setTeam(this.intValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("Player")) {
            try {
                this.intValue = Integer.parseInt(value.trim());
            } catch(Exception e) {
                this.intValue = 0;
            }
            mapData.setFlag(this.intValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("PosicaoInicialX")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.setStartX(this.floatValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("PosicaoInicialY")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.setStartY(this.floatValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("PosicaoInicialZ")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.setStartZ(this.floatValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("AnguloInicialX")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.setThreshold(this.floatValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("AnguloInicialY")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.setLimit(this.floatValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("AnguloInicialZ")) {
            try {
                this.floatValue = Float.parseFloat(value.trim());
            } catch(Exception e) {
                this.floatValue = 0;
            }
            mapData.setScale(this.floatValue, agentIndex);
            return;
        }

        if(name.equalsIgnoreCase("Script")) {
            // The null check mirrors load(), which already turns a null value into an empty
            // string. Unlike the other branches this one does not return, so the name is then
            // compared with the two end-tag names below, which it cannot match.
            if(value != null) {
                mapData.setText(value.trim(), agentIndex);
            }
        }

        // END AGENTS LOOP
        if(name.equalsIgnoreCase("MapasXAgentes")) {
            // Closing an agent block moves later agent fields to the next slot; e.g. a map with
            // two blocks writes slots 0 and 1 and leaves agentIndex at 2.
            agentIndex += 1;
            return;
        }

        // END MAP DATA: need to insert it
        if(name.equalsIgnoreCase("Mapas")) {
            // The slot count becomes the agent count, so the two-block example stores agentCount 2
            // before register() is called. A new MapRecord is then created rather than cleared,
            // and agentIndex returns to 0 so the next map starts at slot 0.
            mapData.agentCount = agentIndex;
            mapData.register();
            mapData = null;
            mapData = new MapRecord();
            agentIndex = 0;
            mapCount += 1;
        }
    }
}

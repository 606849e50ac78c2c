/*
 * Reads agent definitions from the classpath resource /res/Agentes.xml with a kXML pull parser and
 * turns each one into a saved AgentData. loadAgents walks the parse events, remembers the trimmed
 * text of the current element, and passes each closing tag's name and text to applyParam.
 * applyParam either fills a field of the agent being built or updates one of the four sequence
 * indexes under which later animation, sound, image and message tags are filed. A closing Agentes
 * tag saves the current agent and starts a new one, so an agent's tags must all close before its
 * Agentes tag does.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AgentConfigLoader {
   
   /**
    * Scratch values shared by every numeric tag in applyParam; each parse overwrites them and sets
    * them to 0 when the text does not parse.
    */
   private int parsedInt = 0;
   private float parsedFloat = 0;
   /**
    * The agent currently being filled; successive closing tags write into it until a closing
    * Agentes tag saves it and replaces it with a fresh instance.
    */
   private AgentData auxAgent = null;
   //PARAMETROS TEMPORARIOS NECESSARIOS PARA O ENTENDIMENTO DAS TAGS
   private int animSequence = 0;
   /**
    * Like animSequence, these indexes keep their value until the next matching Seq tag, including
    * across agents, because the Agentes branch does not reset them.
    */
   private int imageSequence = 0;
   private int soundSequence = 0;
   private int messageSequence = 0;
   
   /**
    * Creates the first target object so that tags closing before any Agentes tag have an agent to
    * write into.
    */
   public AgentConfigLoader()
   {
      auxAgent = new AgentData();
   }
   
   /**
    * Parses the whole resource in one pass and returns nothing; the results reach the program only
    * through AgentData.save calls made as each Agentes element closes.
    */
   public final void loadAgents() {
      try {
         // The leading slash resolves the path from the classpath root; a missing resource yields
         // null, which is reported on standard output before returning without loading anything.
         InputStream is = getClass().getResourceAsStream("/res/Agentes.xml");
         if (is == null) {
            System.out.println("Erro na abertura do arquivo xml de parametros. Agentes=null");
            return;
         }
         InputStreamReader reader = new InputStreamReader(is);
         //cria o parser XML
         KXmlParser parser = new KXmlParser();
         parser.setInput(reader);
         // nextTag skips the prolog and whitespace up to the first start tag, and require throws
         // XmlPullParserException unless that tag is dataroot; the catch below reports it.
         parser.nextTag();
         parser.require(XmlPullParser.START_TAG,null,"dataroot");
         String tagName = "";
         String tagText = "";
         // each element's text is kept and applied when its closing tag is reached
         do{
            // Start tags are not acted on; only text and end events matter, and the loop ends at
            // the end of the document.
            if(parser.next()==XmlPullParser.END_DOCUMENT)
               break;

            // When an element has several text events, only the last one survives, because each
            // TEXT event overwrites tagText.
            if( parser.getEventType()==XmlPullParser.TEXT )
               tagText = parser.getText().trim();
            else if(parser.getEventType()==XmlPullParser.END_TAG)
            {
               if( parser.getName() == null)
                  tagName = "";
               else
                  tagName = parser.getName();

               if( tagText == null)
                  tagText = "";

               // For example, <SeqAnimacao>2</SeqAnimacao> followed by
               // <TempoInicial>10</TempoInicial> produces applyParam("SeqAnimacao","2") and then
               // applyParam("TempoInicial","10"), which calls setFrameStart(10, 2).
               applyParam(tagName, tagText);
               // Clearing the text after each end tag keeps a parent's closing tag, such as
               // Agentes, from receiving the text of the child that closed just before it.
               tagText = "";
            }
         }while(true);
         is.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      } catch (XmlPullParserException ex) {
         ex.printStackTrace();
      }
      return;
   }

   /**
    * Matches tag names without regard to case; a name matching no branch, such as dataroot, is
    * ignored.
    */
   private void applyParam(String tagName, String tagValue)
   {
      if (tagName.equalsIgnoreCase("CodAgente"))
      {
         try{
            // Text that is empty, not a number, or outside the int range throws
            // NumberFormatException and is stored as 0; for example "12a" gives agentId 0.
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception e){ parsedInt = 0;}
         auxAgent.agentId = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("NomeAgente"))
      {
         auxAgent.setAgentName( tagValue.trim() );
      }
      else if (tagName.equalsIgnoreCase("GrupoLocal"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception     e){ parsedInt = 0;}
         auxAgent.headGroupId = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("GrupoLocalX"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception   e){ parsedInt= 0;}
         auxAgent.bodyGroupId = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("TipoMesh"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         auxAgent.renderMode = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("TipoVeiculo"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         auxAgent.moveMode = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("CodAgentePai"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         auxAgent.parentId = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("IdCamera1"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         auxAgent.firstPersonCameraId = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("IdCamera3"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         auxAgent.thirdPersonCameraId = parsedInt;
      }
      else if (tagName.equalsIgnoreCase("IdFireRefPlane"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         auxAgent.fireRefPlaneId = parsedInt;
      } 
      else if (tagName.equalsIgnoreCase("Velocidade"))
      {
         try{
            // Float.parseFloat only accepts a dot as the decimal separator, so "1,5" fails and
            // sets moveSpeed to 0, while "1.5" gives 1.5f.
            parsedFloat = Float.parseFloat(tagValue.trim());
         }catch(Exception          e){parsedFloat = 0;}
         auxAgent.moveSpeed = parsedFloat;
      }
      else if (tagName.equalsIgnoreCase("Aceleracao"))
      {
         try{
            parsedFloat = Float.parseFloat(tagValue.trim());
         }catch(Exception          e){parsedFloat = 0;}
         auxAgent.acceleration = parsedFloat;
      }
      else if (tagName.equalsIgnoreCase("SeqAnimacao"))
      {
         try{
            // Only the index changes here; the agent is not touched until a TempoInicial or
            // TempoFinal tag closes afterwards.
            animSequence = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){animSequence = 0;}
      }
      else if (tagName.equalsIgnoreCase("TempoInicial"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         // Uses the animation index from the most recent SeqAnimacao tag, or 0 if none has closed
         // yet or its text failed to parse.
         auxAgent.setFrameStart(parsedInt,animSequence);
      }
      else if (tagName.equalsIgnoreCase("TempoFinal"))
      {
         try{
            parsedInt = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){parsedInt = 0;}
         auxAgent.setFrameEnd( parsedInt, animSequence );
      }
      else if (tagName.equalsIgnoreCase("SeqSom"))
      {
         try{
            soundSequence = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){soundSequence = 0;}
      }
      else if (tagName.equalsIgnoreCase("ArquivoSom"))
      {
         // The file name is stored under the most recent SeqSom index, so a SeqSom tag must close
         // before the ArquivoSom tag it belongs to.
         if (tagValue != null)
            auxAgent.setSoundName(tagValue.trim(), soundSequence);
      }
      else if (tagName.equalsIgnoreCase("SeqImagem"))
      {
         try{
            imageSequence = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){imageSequence = 0;}
      }
      else if (tagName.equalsIgnoreCase("ArquivoImagem"))
      {
         if (tagValue != null)
            auxAgent.setImageName(tagValue.trim(), imageSequence);
      }
      else if (tagName.equalsIgnoreCase("SeqMsg"))
      {
         try{
            messageSequence = Integer.parseInt(tagValue.trim());
         }catch(Exception          e){messageSequence = 0;}
      }
      else if (tagName.equalsIgnoreCase("Msg"))
      {
         if (tagValue != null)
            auxAgent.setDialogText(tagValue.trim(), messageSequence);
      }
      else if (tagName.equalsIgnoreCase("Agentes"))
      {
         
         // Saves the finished agent first, then installs a new AgentData so that the next agent's
         // fields start from that class's defaults rather than the previous agent's values.
         auxAgent.save();
         auxAgent = null;
         auxAgent = new AgentData();
      }
   }
}

/**
 * Holds the interface strings as seven-entry arrays, one translation per language, so a caller
 * picks a text with a single language index shared by all arrays. The index order is Portuguese,
 * English, Spanish, French, Russian, Arabic, Chinese, as listed in LANGUAGE_NAMES. The unit menu
 * reads index 1, English, for its soft key labels.
 */
public final  class Texts{
	/**
	 * Each entry ends with a space, so text appended after it starts one space away.
	 */
	public final static String LEVEL [] ={
		"Nível ",
		"Level ",
		"Nivel ",
		"Niveau ",
		"Уровень ",
		"المستوى ",
		"等级 "
	};
	
	/**
	 * English and French use the same word, so entries 1 and 3 are identical, but both slots must
	 * stay to keep the indexes aligned.
	 */
	public final static String OPTIONS [] ={
		"Opções",
		"Options",
		"Opciones",
		"Options",
		"Параметры",
		"الخيارات",
		"选项"
	};
	
	public final static String HELP []={
		"Ajuda",
		"Help",
		"Ayuda",
		"Aide",
		"Справка",
		"تعليمات مساعدة",
		"帮助"
	};
	
	/**
	 * Portuguese and Spanish both read Sobre. As in every array here, all seven slots stay filled
	 * so a language index never runs past the end.
	 */
	public final static String ABOUT []={
		"Sobre",
		"About",
		"Sobre",
		"Sur",
		"о",
		"حول...",
		"关于"
	};
	
	public final static String QUIT []={
		"Sair",
		"Quit",
		"Salir",
		"Quitter",
		"Выйти",
		"خروج",
		"退出"
	};
	
	static {
		String soundOn[] ={
			"Som: ON",
			"Sound:on",
			"Sonido:act.",
			"Son activé",
			"Звук:вкл.",
			"الصوت: نشط",
			"声音: 开"
		};
		
		String soundOff[]={
			"Som: OFF",
			"Sound:off",
			"Sonido:desact.",
			"Son désactivé",
			"Звук:откл.",
			"الصوت: غير نشط",
			"声音: 关"
		};
	}
	
	/**
	 * Pairs with VIBRATION_OFF at the same index, so a toggle can switch arrays while keeping the
	 * language.
	 */
	public final static String VIBRATION_ON[]={
		"Vibração: ON",
		"Vibration:on",
		"Vibración:act.",
		"Vibreur activé",
		"Вибрация:вкл.",
		"الرجاج: نشط",
		"振动: 开"
	};
	
	public final static String VIBRATION_OFF[]={
		"Vibração: OFF",
		"Vibration:off",
		"Vibración:desact.",
		"Vibreur désactivé",
		"Вибрация:откл.",
		"الرجاج: غير نشط",
		"振动: 关"
	};
	
	public final static String LANGUAGE[] ={
		"Idioma",
		"Language",
		"Idioma",
		"Langue",
		"Язык",
		"اللغة",
		"语言选择"
	};
	
	public final static String BACK[] ={
		"Voltar",
		"Back",
		"Atrás",
		"Précédent",
		"Назад",
		"عودة",
		"返回"
	};
	
	/**
	 * This order fixes the meaning of every language index, so adding a language means adding an
	 * entry at the same position in each array.
	 */
	public final static String LANGUAGE_NAMES[] ={
		"Português",
		"English",
		"Español",
		"Français",
		"Русский",
		"العربية",
		"简体中文"
	};
	
	public final static String SELECT[] ={
		"Selecionar",
		"Select",
		"Selecc.",
		"Choisir",
		"Выбрать",
		"اختيار",
		"选择"
	};
	
	/**
	 * Entry 1 is drawn as the left soft key label of the unit menu, with BACK on the right.
	 */
	public final static String ACCEPT [] ={
		"OK",
		"Accept",
		"Aceptar",
		"Accepter",
		"Принять",
		"قبول",
		"接受"
	};
	
	public final static String MELODY []={
		"Melodia",
		"Melody",
		"Melodía",
		"Mélodie",
		"Мелодия",
		"لحن",
		"音乐"
	};
	
	public final static String NO_MELODY[] ={
		"Sem melodia",
		"No melody",
		"Sin melodía",
		"Aucune mélodie",
		"Без мелодии",
		"بلا لحن",
		"无音乐"
	};
	
	/**
	 * The keys named here agree with the unit menu, where 8 moves down, 2 up and 5 selects. The
	 * Russian entry names fire without key 5.
	 */
	public final static String HELP_TEXT[]={
		"Use o navigation key ou 8=abaixo, 2=acima, 4=esquerda e 6=direita para mover-se. Pressione botão no navigation key, 5 ou Fire para disparar. 7 para usar veículo.",
		"Use the navigation key to or 8=down, 2=up, 4=left, 6=right. Press navigation key, 5 or Fire to fire. 7 to use vehicle.",
		"Utilice la tecla de dirección o 8=abajo, 2=arriba, 4=izquierda, 6=derecha para desplazarse.  Pulse la tecla de dirección, 5 o Disparar para disparar. 7 para el uso de vehículos",
		"Utilisez la touche de navigation ou 8=bas 2=haut 4=gauche 6=droite pour vous déplacer. Appuyez sur la touche de navigation, 5 ou Feu pour tirer. 7 à l'utilisation des véhicules",
		"Для перемещения используйте джойстик или клавиши: 8=вниз, 2=вверх, 4=влево, 6=вправо. \"Огонь\" - выстрел. 7 использования транспортного средства.",
		"استعمل مفتاح التحكم أو \u200f 8=أسفل، 2=أعلى، 4=يسار، 6=يمين. 7 لاستخدام المركبات. اضغط على مفتاح التحكم، 5 أو \"نار\" لإطلاق النار.",
		"使用导航键或 8=向下 2=向上 4=向左 6=向右 5=\"开火\" 7=使用车辆"
	};
	
	public final static String GAME_OVER[] ={
		"Fim de jogo.",
		"Sorry! Game over.",
		"Juego terminado",
		"Désolé! Le jeu est terminé.",
		"Извините, игра окончена.",
		"عفواً! انتهت اللعبة.",
		"对不起！ 游戏结束。"
	};
	
	public final static String CONGRATULATIONS[] ={
		"Parabéns!",
		"Congratulations!",
		"Enhorabuena!",
		"Félicitations!",
		"Поздравляем!",
		"تهانينا!",
		"祝贺您!"
	};
	
	public final static String VICTORY[] ={
		"Vitória!",
		"Victory!",
		"¡Victoria!",
		"Victoire!",
		"Победа!",
		"لقد ربحت!",
		"获胜！"
	};

	public final static String REPLAY[]={
		"Jogue novamente",
		"Replay game",
		"Volver a último juego",
		"Rejouer la partie",
		"Повторить игру",
		"إعادة اللعبة",
		"重玩游戏"
	};
	
	/**
	 * Tells the player the game needs the Mobile 3D Graphics API. The Russian, Arabic and Chinese
	 * entries only say that M3G is required.
	 */
	public final static String M3G_REQUIRED[] = {
		"Este jogo requer dispositivo com M3G",
		"This game requires M3G device",
		"El juego requiere teléfono M3G",
		"Ce jeu requiert téléphone M3G",
		"M3G Требуется",
		"M3G مطلوب",
		"M3G 需要"
	};
	
	public final static String OUT_OF_MEMORY[] ={
		"Erro: Sem memória",
		"Error: Out of memory",
		"Error: No hay memoria",
		"Erreur : Mémoire insuffisante",
		"Ошибка: недостаточно памяти",
		"خطأ: نفذت الذاكرة",
		"错误: 内存不足"
	};
	
	public final static String ORIENTATION_UNSUPPORTED[] ={
		"Mudança de posição: não suportada",
		"Orientation switch: not supported",
		"Cambio de orientación: no se admite",
		"Commande d’orientation: non disponible",
		"Переключение ориентации: не поддерживается",
		"تبديل الاتجاه: غير مدعوم",
		"定向开关：不支持"
	};
}

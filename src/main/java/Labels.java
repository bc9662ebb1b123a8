/**
 * Localized strings. LanguageMenu.loadResources fills text02 to text47 in declaration order;
 * text01 is the name of the saved career's record store.
 */
final public class Labels {

	public static String 
		text01 = "career",
		   
		text02, text03, text04, text05, text06,
		text07, text08, text09, text10,
		text11,
		text12, text13, text14, text15, text16, text17, text18, text19, text20,
		text21, text22,
		text23, text24, text25, text26, 
		text27, text28,
		text29, text30,
		
		text31, text32,
		text33, text34, text35,
		text36, text37, text38, 
		text39, text40, text41, text42, text43, text44, text45, text46, text47;

}

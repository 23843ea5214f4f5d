/**
 * Holds the help content as two parallel arrays: the title at index i names the section whose body
 * is the text at index i. Each array has six entries.
 */
public final class HelpText {
  /**
   * The titles are in Russian while the bodies in sectionTexts are in English. A new section must
   * be added to both arrays at the same index, or every later title will sit over the wrong body.
   */
  public static final String[] sectionTitles = { 
      "О программе", 
      "Редактор .class файлов", 
      "Горячие клавиши", 
      "Редактор констант", 
      "Инструкции", 
      "Прочее" 
    };
  /**
   * The first entry is the program name and version line. The rest are free text whose leading
   * spaces and "\n" or "\r\n" breaks are part of the strings themselves, since nothing here
   * reformats them.
   */
  public static final String[] sectionTexts = { 
      "      Java Bytecode Editor 1.3.7\n",
      "    Can add and delete methods, fields, methods to modify the domain access control symbol, name and Descriptor, modify the method of exception table can be added.Search function:Search all the class files under the folder, including subdirectories \u3014\u3015 method on the class search, search for files from the zip.Code Editor:About ldc instructions:Ldc instruction to modify the parameters, need to replace the ldc instruction ldc_w (wide index).", 
      "Code editing interface shortcuts# Key: Switch the input modeFast mode1 key: tag text, copy the selected text2 keys: Cut3 keys: Paste4,6 Key: flip up and down5 key: byte offset7 key: Replacement8 keys: Search9 keys: Command DescriptionT-shaped key: Paste \u3014\u3015 S60Constant editing interface shortcuts0 button: Jump1 key: jump start2 keys: Google Translate3 keys: Skip to the end of the4,6 Key: flip up and down7 key: Replacement8 keys: Search*, # Keys: filter constants",
      "About filter constantFilter two ways: first: keep the utf8 structure constant and the int, long, ... ... second: keep only part of the utf8 structure constants for finished\u3015 \n",
      "    This program does not contain all the JVM instructions, such as goto_w, ret, jsr ... ... Some of these directives are not in J2me, with some probability is too small, so no be added.About tableswitch, lookupswitch instructions:If tableswitch Label68 0: Label24, 1: Label34, 2: Label56, 3: Label65, Label68 is the default location of the implementation of code, all Tim had to switch to Label tag, Label the back can be a number or other such LabelX ... ...tableswitch, lookupswitch code form of the same ...Instruction on the wideOnly achieved wide: iinc be written as wide & iinc this form, can not handle wide with the other instructions.", 
      "    Code import and export capabilities, export the code file name to class name, method of indexing, suffix i.Please keep the first line of code to export the information into code \u3014ignored because the first line\u3015.\r\n\r\r\n"
    };
}

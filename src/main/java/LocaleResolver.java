/**
 * Resolves one locale code and caches it in locale, where 0 means not yet resolved. getLocale
 * parses the decoded Force-Locale text and falls back to the platform's microedition.locale
 * property when that gives 1 (unknown). matchLocale then snaps the result to a supported code.
 * Code 2 is both the final default and what the text menu yields, and it is returned without
 * matching.
 */
public final class LocaleResolver {

   public static short[] supportedLocales = new short[]{(short)10, (short)12, (short)13, (short)15, (short)20, (short)4126, (short)1};

   public static short locale = 0;


   public static short getLocale() {
      if(locale != 0) {
         return locale;
      } else {
         ShortString forced = new ShortString(GameMidlet.decodeText(ShortStringUtil.fromString("Force-Locale")));
         // parseLocale lowercases and strips its argument in place, so it gets a copy and forced
         // keeps its text for the auto- prefix check below.
         locale = parseLocale(new ShortString(forced));
         if(locale == 2) {
            return locale;
         } else {
            if(locale == 1) {
               locale = detectSystemLocale();
            }

            locale = matchLocale(locale);
            if(locale == 1 && forced.substring(0, 5).contentEquals(ShortStringUtil.fromString("auto-"))) {
               // When the whole text gives no supported code, only the part after the
               // five-character auto- prefix is parsed.
               locale = matchLocale(parseLocale(forced.substring(5, -1)));
            }

            if(locale == 1) {
               locale = 2;
            }

            return locale;
         }
      }
   }

   private static short detectSystemLocale() {
      String name;
      // A missing or unreadable property becomes the text NULL, so parseLocale always receives a
      // string.
      try {
         name = System.getProperty("microedition.locale");
      } catch (Exception e) {
         name = "NULL";
      }

      if(name == null) {
         name = "NULL";
      }

      return parseLocale(ShortStringUtil.fromString(name));
   }

   private static short getSupportedCount() {
      return 6;
   }

   private static short parseLocale(ShortString name) {
      if(name.length() < 2) {
         return 1;
      } else {
         name.toLowerCase();
         byte[] separators = new byte[]{(byte)32, (byte)95, (byte)45};

         // Only the first occurrence of each of the three separator bytes is removed.
         for(int i = 0; i < separators.length; ++i) {
            int index = name.indexOf((short)separators[i]);
            if(index != -1) {
               name.removeRange(index, 1);
            }
         }

         if(name.contentEquals(ShortStringUtil.fromString("menu"))) {
            return 2;
         } else if(name.contentEquals(ShortStringUtil.fromString("deat"))) {
            return 4106;
         } else if(name.contentEquals(ShortStringUtil.fromString("dede"))) {
            return 8202;
         } else if(name.contentEquals(ShortStringUtil.fromString("enau"))) {
            return 4108;
         } else if(name.contentEquals(ShortStringUtil.fromString("enca"))) {
            return 8204;
         } else if(name.contentEquals(ShortStringUtil.fromString("engb"))) {
            return 12300;
         } else if(name.contentEquals(ShortStringUtil.fromString("enus"))) {
            return 16396;
         } else if(name.contentEquals(ShortStringUtil.fromString("esco"))) {
            return 4109;
         } else if(name.contentEquals(ShortStringUtil.fromString("eses"))) {
            return 8205;
         } else if(name.contentEquals(ShortStringUtil.fromString("ptbr"))) {
            return 4126;
         } else if(name.contentEquals(ShortStringUtil.fromString("ptpt"))) {
            return 8222;
         } else {
            name.append(name.substring(0, 2));
            if(name.contentEquals(ShortStringUtil.fromString("de"))) {
               return 10;
            } else if(name.contentEquals(ShortStringUtil.fromString("en"))) {
               return 12;
            } else if(name.contentEquals(ShortStringUtil.fromString("es"))) {
               return 13;
            } else if(name.contentEquals(ShortStringUtil.fromString("fr"))) {
               return 15;
            } else if(name.contentEquals(ShortStringUtil.fromString("it"))) {
               return 20;
            } else {
               return (short)(name.contentEquals(ShortStringUtil.fromString("pt"))?30:1);
            }
         }
      }
   }

   /**
    * Scans the first six entries. An exact match returns at once; otherwise the last entry with
    * the same low 12 bits wins, or 1 if none does. e.g. 8222 & 4095 = 30, the same as 4126 & 4095,
    * so 4126 is returned.
    */
   private static short matchLocale(short code) {
      short match = 1;

      for(int i = 0; i < getSupportedCount(); ++i) {
         if(code == supportedLocales[i]) {
            return supportedLocales[i];
         }

         // same language, different region
         if((code & 4095) == (supportedLocales[i] & 4095)) {
            match = supportedLocales[i];
         }
      }

      return match;
   }
}

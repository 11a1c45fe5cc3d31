/**
 * Maps a configured mode setting to a number. The text that decodeText returns for "MG_Impl" is
 * trimmed, lower-cased and then compared against names built in the constructor.
 */
public final class MoreGamesMode {

   public ShortString staticName;
   public ShortString wapName;
   public ShortString wapStaticName;
   public ShortString nullName;

    public final int detectProxyMode() {
      ShortString mode = new ShortString(GameMidlet.decodeText(ShortStringUtil.fromString("MG_Impl")));
      new ShortString(GameMidlet.decodeText(ShortStringUtil.fromString("MG_Impl")));
      mode.trim();
      mode.toLowerCase();
      // Text that matches no name gives 0, static gives 1, wap gives 2 and wapstatic gives 3;
      // isWapSupported always returns true, so the fallbacks 0 and 1 are not reached.
      if(mode.contentEquals(this.nullName)) {
         return 0;
      } else if(mode.contentEquals(this.staticName)) {
         return 1;
      } else if(mode.contentEquals(this.wapName)) {
         return isWapSupported()?2:0;
      } else if(mode.contentEquals(this.wapStaticName)) {
         return isWapSupported()?3:1;
      } else {
         return 0;
      }
   }

   private static boolean isWapSupported() {
    return true;
}

   public MoreGamesMode() {
      this.staticName = new ShortString(ShortStringUtil.fromString("static"));
      this.wapName = new ShortString(ShortStringUtil.fromString("wap"));
      this.wapStaticName = new ShortString(ShortStringUtil.fromString("wapstatic"));
      new ShortString(ShortStringUtil.fromString(""));
      this.nullName = new ShortString(ShortStringUtil.fromString("NULL"));
   }
}

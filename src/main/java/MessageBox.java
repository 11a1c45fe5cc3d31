/**
 * Popup that shows text: begin loads its element from the cache only when no primary handle
 * exists, onPrepare lays the text into that element's slot-5 scroll view, and getLeftCommand
 * returns the constructor's offsetX.
 */
public final class MessageBox extends PopupScreen {

   public int offsetX;

   public ShortString text;


   public final void begin() {
      super.begin();
      if(this.primaryHandle == null) {
         this.primaryHandle = ElementCache.obtainElement(950301);
      }

   }

   public final void onPrepare() {
      ScrollView list = ScrollView.cast(this.primaryHandle.node.getSlot(5));
      ScrollTextLayout.layout(list, this.text);
   }

   public final int getLeftCommand() {
      return this.offsetX;
   }

   public MessageBox(Session session, SoftKey first, SoftKey second, ShortString text, int offsetX) {
      super(session, first, second, (byte)0);
      this.text = text;
      this.offsetX = offsetX;
   }
}

/**
 * Scrolling list of up to capacity widgets seen through the screen frame, with optional previous
 * and next arrows; when horizontal is true scrolling runs along y, otherwise along x. readFields
 * restores the list and, when deserializing is enabled, lays it out. layoutItems sets the starting
 * scroll, moveSelection and direction keys scroll by item, and updateArrows keeps the arrows in
 * step with what lies off screen. The first and last selectable items, visible ones inside the
 * screen, serve as reference points throughout.
 */
public class ScrollView extends Frame {
   public Widget3[] items;
   public int capacity;
   public int count;
   public Frame screen;
   public boolean horizontal = true;
   public boolean wrap;
   public ToggleButton prevArrow;
   public ToggleButton nextArrow;

   public static ScrollView cast(Object o) {
      return (ScrollView) o;
   }

   /**
    * Keeps the first min(capacity, count) items; e.g. shrinking to 3 with 5 items drops the last
    * two and sets count to 3.
    */
   public final void setCapacity(int newCapacity) {
      this.capacity = newCapacity;
      Widget3[] resized = this.createItems();
      int kept = this.capacity < this.count?this.capacity:this.count;

      for(int i = 0; i < kept; ++i) {
         resized[i] = this.items[i];
      }

      this.items = resized;
      this.count = kept;
   }

   public final void setItem(int index, Widget3 item) {
      this.items[index] = item;
   }

   public final Widget3 getItem(int index) {
      return this.items[index];
   }

   public final void setArrowsVisible(int arrowVisible) {
      if(this.prevArrow != null) {
         boolean visible = arrowVisible != 0;
         this.prevArrow.setSelected(visible);
         this.nextArrow.setSelected(visible);
      }

   }

   public final void layoutItems() {
      if(this.count > 0) {
         Widget3 first = this.getFirstSelectable();
         Widget3 last = this.getLastSelectable();
         boolean overflow;
         if(this.horizontal) {
            // Overflow compares the content extent with the screen size on the scroll axis.
            overflow = this.getContentX() > this.screen.sizeH;
         } else {
            overflow = this.getContentY() > this.screen.sizeW;
         }

         short x = this.screen.scrollX;
         short y = this.screen.scrollY;
         // content that fits is centred
         if(this.wrap && !overflow) {
            if(this.horizontal) {
               // The negative offset centres the content: e.g. sizeH 100, first.posY 0 and last
               // bottom 60 give y = -(100 + 0 - 60) / 2 = -20.
               y = (short)(-(this.screen.sizeH + first.posY - last.bottomY()) / 2);
            } else {
               x = (short)(-(this.screen.sizeW + first.posX - last.rightX()) / 2);
            }
         } else if(this.horizontal) {
            // Otherwise the view starts at the first selectable item's position.
            y = first.posY;
         } else {
            x = first.posX;
         }

         this.screen.scrollTo(x, y);
      }

      this.updateArrows();
   }

   /**
    * Reads in stream order: arrows, screen, two flags, count, capacity, then count items; count
    * must not exceed capacity, or storing into items throws.
    */
   public void readFields(Deserializer in) {
      super.readFields(in);
      this.prevArrow = ToggleButton.cast(in.readAny((byte)97, true, false));
      this.nextArrow = ToggleButton.cast(in.readAny((byte)97, true, false));
      this.screen = Frame.cast(in.readAny((byte)68, true, false));
      this.horizontal = in.readFlag();
      this.wrap = in.readFlag();
      this.count = in.readIntValue();
      this.capacity = in.readIntValue();
      this.items = this.createItems();

      for(int i = 0; i < this.count; ++i) {
         Widget3 item = Widget3.cast(in.readAny((byte)67, true, false));
         this.items[i] = item;
      }

      if(Deserializer.isEnabled()) {
         this.layoutItems();
      }

   }

   public final void updateArrows() {
      this.updateArrowVisibility();
      this.updateArrowStates();
   }

   public final void scrollBy(short delta) {
      // delta goes to y when horizontal is true and to x otherwise.
      short dx = !this.horizontal ? delta : 0;
      short dy = !this.horizontal ? 0 : delta;
      this.screen.moveBy(dx, dy);
   }

   public final Widget3[] createItems() {
      return new Widget3[this.capacity];
   }

   /**
    * nextArrow is enabled while the first selectable item's offset is negative and prevArrow while
    * the last one's is positive; only the y component is tested.
    */
   public void updateArrowStates() {
      if(this.prevArrow != null && this.count > 0) {
         short[] offset = ShortPairUtil.newPair();
         this.screen.computeOffset(offset, this.getFirstSelectable(), false);
         this.nextArrow.setEnabled(ShortPairUtil.getY(offset) < 0);
         this.screen.computeOffset(offset, this.getLastSelectable(), true);
         this.prevArrow.setEnabled(ShortPairUtil.getY(offset) > 0);
      }

   }

   public final void updateArrowVisibility() {
      if(this.prevArrow != null) {
         boolean shown = false;
         if(this.count > 0) {
            short[] offset = ShortPairUtil.newPair();
            this.screen.computeOffset(offset, this.getFirstSelectable(), false);
            boolean firstXZero;
            if(ShortPairUtil.getX(offset) == 0) {
               firstXZero = true;
            } else {
               firstXZero = false;
            }

            boolean firstYZero;
            if(ShortPairUtil.getY(offset) == 0) {
               firstYZero = true;
            } else {
               firstYZero = false;
            }

            this.screen.computeOffset(offset, this.getLastSelectable(), true);
            boolean lastXZero;
            if(ShortPairUtil.getX(offset) == 0) {
               lastXZero = true;
            } else {
               lastXZero = false;
            }

            boolean lastYZero;
            if(ShortPairUtil.getY(offset) == 0) {
               lastYZero = true;
            } else {
               lastYZero = false;
            }

            // The arrows are hidden only when both end items have zero offset on both axes.
            shown = !firstXZero || !firstYZero || !lastXZero || !lastYZero;
         }

         this.prevArrow.setVisibleFlag(shown);
         this.nextArrow.setVisibleFlag(shown);
      }

   }

   /**
    * dir 1 picks the first visible item whose offset on the scroll axis is positive, and any other
    * dir picks the last visible item whose offset is negative. A paragraph then scrolls by one
    * font size, and any other item is scrolled into view; nothing happens when no item qualifies.
    */
   public void moveSelection(int dir, boolean keepFocus) {
      int selectedItem = -1;
      short[] posPair = ShortPairUtil.newPair();
      Widget3[] itemsArr = this.items;
      int i;
      int coordVal;
      if(dir == 1) {
         for(i = 0; i < this.count; ++i) {
            this.screen.computeOffset(posPair, itemsArr[i], true);
            if(this.horizontal) {
               coordVal = ShortPairUtil.getY(posPair);
            } else {
               coordVal = ShortPairUtil.getX(posPair);
            }

            if(coordVal > 0 && itemsArr[i].visible) {
               selectedItem = i;
               break;
            }
         }
      } else {
         for(i = this.count - 1; i >= 0; --i) {
            this.screen.computeOffset(posPair, itemsArr[i], false);
            if(this.horizontal) {
               coordVal = ShortPairUtil.getY(posPair);
            } else {
               coordVal = ShortPairUtil.getX(posPair);
            }

            if(coordVal < 0 && itemsArr[i].visible) {
               selectedItem = i;
               break;
            }
         }
      }

      if(selectedItem >= 0) {
         Widget3 target = itemsArr[selectedItem];
         if(target instanceof ParagraphLayout) {
            coordVal = dir * ((ParagraphLayout)target).getFontSize();
            // e.g. dir -1 and font size 12 move the screen by -12, always on y.
            this.screen.moveBy((short)0, (short)coordVal);
         } else {
            this.screen.scrollToItem(target, dir == 1);
         }

         this.updateArrowStates();
         this.dispatchInput(this, -111, 0);
      }

   }

   public boolean handleKey(int keyCode, int param) {
      return false;
   }

   public final Widget3 getFirstSelectable() {
      Widget3[] wArr = this.items;

      for(int i = 0; i < this.count; i++) {
         if(wArr[i].visible && this.screen.isAncestorOf(wArr[i].owner)) {
            return wArr[i];
         }
      }

      // Falls back to slot 0 without checking its visibility.
      return wArr[0];
   }

   public final Widget3 getLastSelectable() {
      Widget3[] wArr = this.items;

      for(int i = this.count - 1; i >= 0; --i) {
         if(wArr[i].visible && this.screen.isAncestorOf(wArr[i].owner)) {
            return wArr[i];
         }
      }

      // Falls back to the last counted slot, or to slot 0 when count is 0.
      int last;
      if(this.count > 0) {
         last = this.count - 1;
      } else {
         last = 0;
      }

      return this.items[last];
   }

   /**
    * Extent on y from the first selectable item to the far edge of the last; e.g. first screenY
    * 10, last screenY 70 and last sizeH 20 give 80.
    */
   public final short getContentX() {
      Widget3 last = this.getLastSelectable();
      short lastY = last.screenY();
      return (short)(last.sizeH + lastY - this.getFirstSelectable().screenY());
   }

   /**
    * Same extent on x, using screenX and sizeW.
    */
   public final short getContentY() {
      Widget3 last = this.getLastSelectable();
      short lastX = last.screenX();
      return (short)(last.sizeW + lastX - this.getFirstSelectable().screenX());
   }

   public void selectStep(int dir) {
      this.moveSelection(dir, true);
   }

   /**
    * -114 lays the list out again and is consumed; -128 sets the arrows' selected state from param
    * and passes on; -125 on an arrow with param 0 or 3 dispatches -111 with 1 before the base
    * handler runs.
    */
   public boolean handleEvent(Widget3 source, int event, int param) {
      if(event == -114) {
         this.layoutItems();
         return true;
      } else if(event == -128) {
         this.setArrowsVisible(param);
         return false;
      } else {
         if(event == -125) {
            boolean onPrev;
            if(this.prevArrow != null && this.prevArrow.isAncestorOf(source)) {
               onPrev = true;
            } else {
               onPrev = false;
            }

            boolean onNext;
            if(this.nextArrow != null && this.nextArrow.isAncestorOf(source)) {
               onNext = true;
            } else {
               onNext = false;
            }

            if((param == 0 || 3 == param) && (onPrev || onNext)) {
               this.dispatchInput(this, -111, 1);
            }
         } else if(event == -121 || event == -120 || event == -119) {
            // Direction keys use params 1 and 2 when horizontal is true and 3 and 4 otherwise,
            // mapping to -1 and 1; other params go to handleKey and then the base handler.
            int dir = 0;
            if(this.horizontal) {
               if(param == 1) {
                  dir = -1;
               } else if(param == 2) {
                  dir = 1;
               }
            } else if(param == 3) {
               dir = -1;
            } else if(param == 4) {
               dir = 1;
            }

            if(dir != 0) {
               // An empty list consumes direction keys without scrolling.
               if(this.count <= 0) {
                  return true;
               }

               if(this.prevArrow != null) {
                  ToggleButton arrow;
                  // dir 1 acts on prevArrow and -1 on nextArrow; -121 releases the arrow while
                  // -120 and -119 press it, and only -119 also moves the selection.
                  if(dir == 1) {
                     arrow = this.prevArrow;
                  } else {
                     arrow = this.nextArrow;
                  }

                  boolean pressed;
                  if(-121 != event) {
                     pressed = true;
                  } else {
                     pressed = false;
                  }

                  arrow.setPressedState(pressed);
               } else if(-121 == event) {
                  this.dispatchInput(this, -111, 1);
               }

               if(event == -119) {
                  this.selectStep(dir);
               }

               return true;
            }

            if(this.handleKey(event, param)) {
               return true;
            }
         }

         return super.handleEvent(source, event, param);
      }
   }
}

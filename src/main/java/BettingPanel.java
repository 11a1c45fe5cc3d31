/**
 * Popup where the local player picks an action from the head actor's four slot records and, when a
 * range applies, dials an amount with repeating buttons. onPrepare copies the records into anchor,
 * startSnapshot, lowerBound, upperBound and lastValue and works out which tabs apply. show enables
 * the tabs, restart picks the first tab and registers for canvas events, and deactivate undoes
 * that. While registered, onEvent repeats applyStep as long as a button is held. handleKey turns
 * the selected tab into an order applied to the head actor.
 */
public final class BettingPanel extends PopupScreen {
  /**
   * Set when, for a type 2 startSnapshot, the actor's energy equals its value. It disables tab 0
   * and makes restart select tab 2.
   */
  public boolean atEnd;
  /**
   * True when no amount range applies. It disables tab 1 and hides sliders[3].
   */
  public boolean ready;
  public TabGroup selector;
  public ParagraphLayout[] sliders;
  public ActionRecord startSnapshot;
  /**
   * Amount on tab 1, kept between lowerBound.value and upperBound.value by adjustValue.
   */
  public int value;
  public ToggleButton decButton;
  public ToggleButton incButton;
  /**
   * Repeats since the last press, capped at 20. It drives acceleration in applyStep.
   */
  public int step;
  /**
   * 0 when idle, 3 while decrementing, 4 while incrementing.
   */
  public int mode2;
  /**
   * Stays -1 until restart, so onEvent defers to super. After that it holds the dt left before the
   * next repeat.
   */
  public int cooldown;
  public int stepSize;
  public ActionRecord anchor;
  public ActionRecord lastValue;
  public ActionRecord lowerBound;
  public ActionRecord upperBound;
  public boolean pendingSelect;
  public MenuCursor owner;
  public boolean lastValueUnavailable;

  @Override public final void show() {
    selector.tabAt(0).setEnabled(!atEnd);
    if (atEnd) { sliders[1].setVisibleFlag(false); }
    selector.tabAt(1).setEnabled(!ready);
    sliders[3].setVisibleFlag(!ready);
    selector.tabAt(2).setEnabled(!lastValueUnavailable);
    sliders[4].setVisibleFlag(!lastValueUnavailable);
    super.show();
  }

  @Override public final void begin() {
    super.begin();
    if (primaryHandle == null) { primaryHandle = ElementCache.obtainElement(1212453); }
  }

  @Override public final void restart() {
    super.restart();
    int mode = 0;
    // A pending select starts on the tab that matches the player's defaults. Otherwise it starts
    // on tab 0, or on tab 2 when atEnd.
    if (pendingSelect) {
      mode = chooseMode();
      pendingSelect = false;
    } else {
      if (atEnd) { mode = 2; }
      selector.selectWithFlag(mode, true);
    }
    ButtonStyler.dispatchEvent(host, selector.tabAt(mode), -127, 1);
    cooldown = 0;
    register();
    owner.setAnchored(true);
  }

  @Override public final void deactivate() {
    owner.setAnchored(false);
    unregister();
    super.deactivate();
  }

  @Override public final void onEvent(int eventType, int dt) {
    if (cooldown < 0) {
      super.onEvent(eventType, dt);
      return;
    }
    if (cooldown > 0) {
      cooldown = RandomUtil.max(cooldown - dt, 0);
      return;
    }
    if (mode2 != 0) { applyStep(); }
  }

  @Override public final void onPrepare() {
    Deserializer node = primaryHandle.node;
    BattleState battle = BattleState.current2();
    ActorBase actor = battle.head;
    ActionRecord[] records = battle.head.slots;
    // Half of the battle's timer value becomes the base amount for one step.
    stepSize = battle.timerValue() / 2;
    ready = false;
    atEnd = false;
    lastValueUnavailable = false;
    anchor.copyFrom(records[0]);
    startSnapshot.copyFrom(records[1]);
    ShortString title;
    // For type 2, zero energy left after startSnapshot.value marks atEnd and ready and reuses it
    // as lastValue. Otherwise its amount is shown in sliders[1].
    if (startSnapshot.type == 2) {
      if (actor.energy - startSnapshot.value == 0) {
        atEnd = true;
        ready = true;
        lastValue.copyFrom(startSnapshot);
      } else {
        ShortString amountText = new ShortString(startSnapshot.value);
        sliders[1].setText(amountText);
        sliders[1].setVisibleFlag(true);
      }
      title = ShortString.of(node.getSlot(15));
    } else {
      title = ShortString.of(node.getSlot(14));
      sliders[1].setVisibleFlag(false);
    }
    sliders[0].setText(title);
    int occupied = 0;

    // Records of type -1 are empty, and the count picks one of three layouts below.
    for (int idx = 0; idx < 4; idx++) {
      if (records[idx].type != -1) { occupied++; }
    }

    // With all four filled, equal values in records 2 and 3 give a fixed amount. Otherwise they
    // bound the tab 1 range, starting at the lower end; for example 40 and 200 put value at 40 and
    // lastValue at 200.
    if (occupied == 4) {
      ActionRecord tmp = records[2];
      if (tmp.value == records[3].value) {
        lastValue.copyFrom(tmp);
        lowerBound.copyFrom(upperBound.copyFrom(tmp));
        value = lowerBound.value;
        ready = true;
      } else {
        ShortString label;
        if (tmp.type == 3) {
          label = ShortString.of(node.getSlot(16));
        } else {
          label = ShortString.of(node.getSlot(17));
        }
        lowerBound.copyFrom(tmp);
        upperBound.copyFrom(records[3]);
        lastValue.copyFrom(upperBound);
        value = lowerBound.value;
        sliders[2].setText(label);
        sliders[3].setText(new ShortString(value));
      }
    } else if (occupied == 2 && actor.energy - startSnapshot.value != 0) {
      lastValueUnavailable = true;
      ready = true;
    } else {
      ready = true;
      lastValue.copyFrom(startSnapshot);
    }

    sliders[4].setText(new ShortString(lastValue.value));

    // Only the range layout shows an amount. decButton is placed left of ResourceIds.getCodeP() by
    // the upper bound's character count times the width data.probe returns for 52.
    if (!ready) {
      ShortString maxText = new ShortString(upperBound.value);
      CacheSlot first = ElementCache.obtainElement(1540143);
      BitmapFont data = BitmapFont.cast(first.node.getSlot(1));
      ElementCache.releaseElement(first);
      int unitWidth = data.probe((short) 52, false, false);
      int width = maxText.length() * unitWidth;
      short offset = (short) (ResourceIds.getCodeP() - width);
      decButton.setPosition(offset, decButton.posY);
    }
  }

  public final void onButtonPressed(Widget3 source, int buttonId) {
    // buttonId 1 is a press: one step applies at once and onEvent repeats it. buttonId 0 is a
    // release that stops repeating and resets acceleration.
    if (buttonId == 1) {
      if (source == decButton) {
        mode2 = 3;
      } else if (source == incButton) {
        mode2 = 4;
      } else {
        return;
      }
      applyStep();
    } else if (buttonId == 0) {
      step = 0;
      mode2 = 0;
    }
  }

  @Override public final void flush() { selector.bringToFront(); }

  @Override public final void loadResources() {
    super.loadResources();
    Deserializer node = primaryHandle.node;
    decButton = ToggleButton.cast(node.getSlot(6));
    incButton = ToggleButton.cast(node.getSlot(7));
    sliders = new ParagraphLayout[5];
    for (int idx = 0; idx < 5; idx++) {
      // Slots 21 to 25 fill sliders[0] to sliders[4].
      sliders[idx] = ParagraphLayout.cast2(node.getSlot(21 + idx));
    }
    selector = TabGroup.cast3(node.getSlot(5));
    ((TabGroup) selector.tabAt(1).getChild(1)).select(0);
  }

  private void applyStep() {
    // Only tab 1 holds an adjustable amount.
    if (selector.selected != 1) { return; }
    // The first three repeats move by stepSize, and each later repeat adds another stepSize. With
    // stepSize 10, steps 1 to 3 give 10, step 4 gives 20, and step 20 gives 180.
    step = RandomUtil.min(step + 1, 20);
    int adjusted = stepSize + stepSize * RandomUtil.max(0, step - 3);
    if (mode2 == 3) {
      adjusted *= -1;
    }
    adjustValue(adjusted);
    // Holds the next repeat until 250 of dt has passed in onEvent.
    cooldown = 250;
  }

  private void adjustValue(int delta) {
    // Moves clamp at the bounds, but a move from a bound wraps to the other bound. With a range of
    // 20 to 100, 95 plus 10 gives 100, and the next plus gives 20.
    if (delta > 0) {
      if (value < upperBound.value) {
        value += delta;
        if (value > upperBound.value) {
          value = upperBound.value;
        }
      } else {
        value = lowerBound.value;
      }
    } else if (value > lowerBound.value) {
      value += delta;
      if (value < lowerBound.value) {
        value = lowerBound.value;
      }
    } else {
      value = upperBound.value;
    }
    sliders[3].setText(new ShortString(value));
  }

  public final boolean handleKey(int keyCode) {
    // Only key -105 confirms. Tab 1 writes the dialed value into upperBound before copying it, and
    // any other tab index sends an empty record.
    if (keyCode != -105) { return false; }
    ActionRecord order = new ActionRecord();
    switch (selector.selected) {
      case 0:
        order.copyFrom(startSnapshot);
        break;
      case 1:
        upperBound.value = value;
        order.copyFrom(upperBound);
        break;
      case 2:
        order.copyFrom(lastValue);
        break;
      case 3:
        order.copyFrom(anchor);
        break;
    }
    BattleState.current2().head.applyOrder(order);
    host.checkInput(-80);
    return true;
  }

  private int chooseMode() {
    // Maps the default action type to a tab: 3 or 4 go to tab 1 with the amount preset, 5 goes to
    // tab 2, 1 or 2 go to tab 0, and anything else goes to tab 3.
    ActionRecord current = ((LocalPlayer) BattleState.current2().head).getDefaults();
    int mode = 3;
    switch (current.type) {
      case 3:
      case 4:
        mode = 1;
        value = current.value;
        sliders[3].setText(new ShortString(value));
        break;

      case 5:
        mode = 2;
        break;

      case 1:
      case 2:
        mode = 0;
        break;

      default:
        break;
    }
    selector.selectWithFlag(mode, true);
    return mode;
  }

  @Override public final void release() {
    if (sliders != null) { sliders = null; }
    super.release();
  }

  public final void requestSelect() {
    pendingSelect = true;
  }

  public BettingPanel(Session session, SoftKey primarySlot, SoftKey overflowSlot,
                    MenuCursor owner) {
    super(session, primarySlot, overflowSlot, (byte) 9,
        PopupScreen.isSupported());
    cooldown = -1;
    mode2 = 0;
    this.owner = owner;
    lowerBound = new ActionRecord();
    upperBound = new ActionRecord();
    startSnapshot = new ActionRecord();
    anchor = new ActionRecord();
    lastValue = new ActionRecord();
  }
}

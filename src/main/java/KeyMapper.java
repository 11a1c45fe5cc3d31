/*
 * Turns MIDP key codes into the game's key ids, with 0 meaning no id. Number keys become 17 to 26,
 * pound 15, star 16 and key 8 becomes 10, and anything else is tried as a Canvas game action.
 * getInstance caches a single KeyMapper in GameContext. Building it links ids 7 and 13 to menu
 * action 5, and ids 9, 10 and 14 to 6.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Maps device key codes to the game's key ids and registers the key links on construction.
 */
public final class KeyMapper {

    public KeyMapper() {
        GameMidlet.getInstance().setMenuLink(7, 5);
        GameMidlet.getInstance().setMenuLink(13, 5);
        GameMidlet.getInstance().setMenuLink(9, 6);
        GameMidlet.getInstance().setMenuLink(10, 6);
        GameMidlet.getInstance().setMenuLink(14, 6);
    }

    public static KeyMapper getInstance() {
        GameContext context = GameContext.getInstance();
        if (context.keyMapper == null) {
            context.keyMapper = new KeyMapper();
        }
        return context.keyMapper;
    }

    public static int mapKey(int key) {
        int mapped = 0;
        // KEY_NUM0 is 48, so KEY_NUM5 (53) gives 53 - 48 + 17 = 22.
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            mapped = key - Canvas.KEY_NUM0 + 17;
        } else  {
            switch (key) {
                case 0: {
                    mapped = 0;
                    break;
                }
                case Canvas.KEY_POUND: {
                    mapped = 15;
                    break;
                }
                case Canvas.KEY_STAR: {
                    mapped = 16;
                    break;
                }
                default:{
                    // Number, pound and star codes were handled above, so here only key 8 can give
                    // a non-zero id.
                    mapped = KeyMapper.mapDigitKey(key);
                    if (mapped != 0) {
                        return mapped;
                    }

                    try {

                        // getGameAction throws IllegalArgumentException for a code that is not
                        // valid. That exception and a failed cast are both caught, leaving 0.
                        switch (((Canvas)texasholdemDeluxe.getDisplay()).getGameAction(key)) {
                            case Canvas.UP: {
                                mapped = 1;
                                break;
                            }
                            case Canvas.LEFT: {
                                mapped = 3;
                                break;
                            }
                            case Canvas.RIGHT: {
                                mapped = 4;
                                break;
                            }
                            case Canvas.DOWN: {
                                mapped = 2;
                                break;
                            }
                            case Canvas.FIRE: {
                                mapped = 7;
                                break;
                            }
                            // Other game actions, such as GAME_A to GAME_D, map to 0.
                            default:
                                break;
                        }

                    }

                    catch (Exception ignored) {
                    }

                }

            }

        }

        return mapped;
    }

    private static int mapDigitKey(int key) {
        int mapped = 0;
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            mapped = key - Canvas.KEY_NUM0 + 17;
        } else  {
            switch (key) {
                case 8:
                    mapped = 10;
                    break;
                case Canvas.KEY_POUND:
                    mapped = 15;
                    break;
                case Canvas.KEY_STAR:
                    mapped = 16;
                    break;
            }

        }

        return mapped;
    }
}

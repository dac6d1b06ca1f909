package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f040089;

    public static final int cardCornerRadius = 0x7f04008a;

    public static final int cardElevation = 0x7f04008b;

    public static final int cardMaxElevation = 0x7f04008f;

    public static final int cardPreventCornerOverlap = 0x7f040090;

    public static final int cardUseCompatPadding = 0x7f040093;

    public static final int cardViewStyle = 0x7f040094;

    public static final int contentPadding = 0x7f0400f1;

    public static final int contentPaddingBottom = 0x7f0400f2;

    public static final int contentPaddingLeft = 0x7f0400f4;

    public static final int contentPaddingRight = 0x7f0400f5;

    public static final int contentPaddingTop = 0x7f0400f7;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f06002e;

    public static final int cardview_light_background = 0x7f06002f;

    public static final int cardview_shadow_end_color = 0x7f060030;

    public static final int cardview_shadow_start_color = 0x7f060031;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f07005d;

    public static final int cardview_default_elevation = 0x7f07005e;

    public static final int cardview_default_radius = 0x7f07005f;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 0x7f130010;

    public static final int CardView = 0x7f1300eb;

    public static final int CardView_Dark = 0x7f1300ec;

    public static final int CardView_Light = 0x7f1300ed;

    private style() {}
  }

  public static final class styleable {
    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    /**
     * Attributes that can be used with a CardView.
     * <p>Includes the following attributes:</p>
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #CardView_android_minWidth android:minWidth}</code></td><td>@android:minWidth</td></tr>
     * <tr><td><code>{@link #CardView_android_minHeight android:minHeight}</code></td><td>@android:minHeight</td></tr>
     * <tr><td><code>{@link #CardView_cardBackgroundColor com.ixleto.thunderacc:cardBackgroundColor}</code></td><td>Background color for CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardCornerRadius com.ixleto.thunderacc:cardCornerRadius}</code></td><td>Corner radius for CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardElevation com.ixleto.thunderacc:cardElevation}</code></td><td>Elevation for CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardMaxElevation com.ixleto.thunderacc:cardMaxElevation}</code></td><td>Max Elevation for CardView.</td></tr>
     * <tr><td><code>{@link #CardView_cardPreventCornerOverlap com.ixleto.thunderacc:cardPreventCornerOverlap}</code></td><td>Add padding to CardView to prevent intersections between the Card content and rounded corners.</td></tr>
     * <tr><td><code>{@link #CardView_cardUseCompatPadding com.ixleto.thunderacc:cardUseCompatPadding}</code></td><td>Add compat padding to CardView.</td></tr>
     * <tr><td><code>{@link #CardView_contentPadding com.ixleto.thunderacc:contentPadding}</code></td><td>Inner padding between the edges of the Card and children of the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingBottom com.ixleto.thunderacc:contentPaddingBottom}</code></td><td>Inner padding between the bottom edge of the Card and children of the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingLeft com.ixleto.thunderacc:contentPaddingLeft}</code></td><td>Inner padding between the left edge of the Card and children of the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingRight com.ixleto.thunderacc:contentPaddingRight}</code></td><td>Inner padding between the right edge of the Card and children of the CardView.</td></tr>
     * <tr><td><code>{@link #CardView_contentPaddingTop com.ixleto.thunderacc:contentPaddingTop}</code></td><td>Inner padding between the top edge of the Card and children of the CardView.</td></tr>
     * </table>
     * @see #CardView_android_minWidth
     * @see #CardView_android_minHeight
     * @see #CardView_cardBackgroundColor
     * @see #CardView_cardCornerRadius
     * @see #CardView_cardElevation
     * @see #CardView_cardMaxElevation
     * @see #CardView_cardPreventCornerOverlap
     * @see #CardView_cardUseCompatPadding
     * @see #CardView_contentPadding
     * @see #CardView_contentPaddingBottom
     * @see #CardView_contentPaddingLeft
     * @see #CardView_contentPaddingRight
     * @see #CardView_contentPaddingTop
     */
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f040089, 0x7f04008a,
      0x7f04008b, 0x7f04008f, 0x7f040090, 0x7f040093,
      0x7f0400f1, 0x7f0400f2, 0x7f0400f4, 0x7f0400f5,
      0x7f0400f7
    };

    private styleable() {}
  }
}

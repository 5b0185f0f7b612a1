/*
 * Immutable camera description whose megapixel string is computed once in the constructor.
 */
package app.devicereport;

import java.math.BigDecimal;

class CameraSpec {
  final int widthPixels;
  final int heightPixels;
  final String megaPixels;
  final String facing;
  final boolean hasFlash;

  CameraSpec(int widthPixels, int heightPixels, String facing, boolean hasFlash) {
    this.widthPixels = widthPixels;
    this.heightPixels = heightPixels;
    this.facing = facing;
    this.hasFlash = hasFlash;
    this.megaPixels = computeMegaPixels(widthPixels, heightPixels);
  }

  public static String computeMegaPixels(int widthPixels, int heightPixels) {
    BigDecimal pixels = new BigDecimal(widthPixels * heightPixels);
    // Dividing by 1024000 is exact, since its only prime factors are 2 and 5. For example, 4000 by
    // 3000 gives 11.71875, which rounds half up to "11.7".
    pixels = pixels.divide(new BigDecimal(1024000));
    return pixels.setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString();
  }
}

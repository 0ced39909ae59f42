/*
 * Builds Compose RoundedCornerShape values from percent or dp sizes, either the same on all
 * corners or separate for each, and keeps one 50 percent shape as a shared default.
 */
package app.ui.shape;

import androidx.compose.foundation.shape.CornerSize;
import androidx.compose.foundation.shape.CornerSizeKt;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.ui.unit.Dp;

public abstract class CornerShapeKt {
  /**
   * Fifty percent on every corner rounds each side fully, giving a circle on a square and a pill
   * on a rectangle; getDefault returns this same instance on every call.
   */
  private static final RoundedCornerShape defaultShape = ofPercent(50);

  public static final RoundedCornerShape ofPercent(int percent) {
    CornerSize size = CornerSizeKt.CornerSize(percent);
    return new RoundedCornerShape(size, size, size, size);
  }

  public static final RoundedCornerShape ofDp(float dp) {
    DpCornerSize size = new DpCornerSize(dp);
    return new RoundedCornerShape(size, size, size, size);
  }

  // Each set bit of defaultsMask resets the matching corner to zero.
  public static RoundedCornerShape ofSizes(float topStart, float topEnd, float bottomEnd, float bottomStart, int defaultsMask) {
    // Example: defaultsMask 5 (bits 1 and 4) zeroes topStart and bottomEnd and keeps the other
    // two; bits above 8 are ignored.
    if ((defaultsMask & 1) != 0) {
      topStart = 0;
      Dp.Companion stable = Dp.Companion;
    }
    if ((defaultsMask & 2) != 0) {
      topEnd = 0;
      Dp.Companion stable = Dp.Companion;
    }
    if ((defaultsMask & 4) != 0) {
      bottomEnd = 0;
      Dp.Companion stable = Dp.Companion;
    }
    if ((defaultsMask & 8) != 0) {
      bottomStart = 0;
      Dp.Companion stable = Dp.Companion;
    }
    return new RoundedCornerShape(new DpCornerSize(topStart), new DpCornerSize(topEnd), new DpCornerSize(bottomEnd), new DpCornerSize(bottomStart));
  }

  public static final RoundedCornerShape getDefault() {
    return defaultShape;
  }
}

package app.ui.shape;

import unit.DpValue;

public abstract class CornerShapeKt {
  /**
   * Built once when the class loads: 50 percent on every corner.
   */
  private static final CornerShape defaultShape = ofPercent(50);

  public static final CornerShape ofPercent(int percent) {
    PercentCornerSize size = new PercentCornerSize(percent);
    // One size object is shared by all four corners.
    return new CornerShape(size, size, size, size);
  }

  public static final CornerShape ofDp(float dp) {
    DpCornerSize size = new DpCornerSize(dp);
    return new CornerShape(size, size, size, size);
  }

  // Each set bit of defaultsMask resets the matching corner to zero.
  public static CornerShape ofSizes(float topStart, float topEnd, float bottomEnd, float bottomStart, int defaultsMask) {
    // Mask bits are 1 topStart, 2 topEnd, 4 bottomEnd and 8 bottomStart. A mask of 5 zeroes
    // topStart and bottomEnd and keeps the other two as passed.
    if ((defaultsMask & 1) != 0) {
      topStart = 0;
      int stable = DpValue.stable;
    }
    if ((defaultsMask & 2) != 0) {
      topEnd = 0;
      int stable = DpValue.stable;
    }
    if ((defaultsMask & 4) != 0) {
      bottomEnd = 0;
      int stable = DpValue.stable;
    }
    if ((defaultsMask & 8) != 0) {
      bottomStart = 0;
      int stable = DpValue.stable;
    }
    // The argument order must stay topStart, topEnd, bottomEnd, bottomStart, matching the
    // parameter order.
    return new CornerShape(new DpCornerSize(topStart), new DpCornerSize(topEnd), new DpCornerSize(bottomEnd), new DpCornerSize(bottomStart));
  }

  public static final CornerShape getDefault() {
    return defaultShape;
  }
}

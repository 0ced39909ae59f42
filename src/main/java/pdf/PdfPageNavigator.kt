package pdf

/** A screen that pages through a PDF with PdfPagerAdapter. */
interface PdfPageNavigator

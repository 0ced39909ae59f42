/*
 * Renders the pages of an open PdfRenderer into full-size ImageViews. The page count comes from
 * the renderer, and each bind opens the page at its position, draws it into a new white bitmap
 * that is width pixels wide, then closes the page. Every bitmap is kept in a list so that clear
 * can recycle them all; after clear, those images must not be drawn again.
 */
package pdf

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/** One page of the PDF a page, rendered at the screen's width. */
class PdfPagerAdapter(
    private val renderer: PdfRenderer,
    private val context: Context,
    private val width: Int,
    private val navigator: PdfPageNavigator
) : RecyclerView.Adapter<PdfPagerAdapter.PageHolder>() {

    class PageHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    private val bitmaps = mutableListOf<Bitmap>()

    override fun getItemCount() = renderer.pageCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(ImageView(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.FIT_CENTER
    })

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // PdfRenderer allows only one open page at a time, and use closes the page before the next
        // bind opens another. The height keeps the page's aspect ratio: a 612×792 page at width
        // 1080 gives 1080 × 792 / 612 = 1397 with integer division.
        renderer.openPage(position).use { page ->
            val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
            // Areas the PDF does not paint would stay transparent, so the bitmap is filled with
            // white first.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            bitmaps += bitmap
            holder.image.setImageBitmap(bitmap)
        }
    }

    /** Frees the rendered pages. */
    fun clear() {
        // Recycling frees the pixel memory first. The list is then emptied so that a second clear
        // does not recycle the same bitmaps again.
        bitmaps.forEach(Bitmap::recycle)
        bitmaps.clear()
    }
}

package extensions

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.content.res.Resources
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import com.garreno.app.R
import androidx.core.view.WindowInsetsCompat
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.imageLoader
import coil.load
import coil.request.ImageRequest
import coil.size.Scale
import coil.transform.CircleCropTransformation
import java.io.File
import java.io.IOException
import java.io.InputStream

/** The app's one image loader (Coil) and its text-change hook. */
object MediaUtils {

    /**
     * Loads url into imageView; the placeholder shows while loading and when it fails. A null
     * scaleType keeps the view's own; circle crops it round; crossfade is in milliseconds.
     */
    @JvmStatic
    @JvmOverloads
    fun loadImage(
        imageView: ImageView,
        url: String,
        scaleType: ImageView.ScaleType? = ImageView.ScaleType.CENTER_CROP,
        placeholder: Int? = null,
        circle: Boolean = false,
        crossfade: Int = 0
    ) {
        scaleType?.let { imageView.scaleType = it }
        imageView.load(url) {
            placeholder?.let {
                placeholder(it)
                error(it)
            }
            if (circle) transformations(CircleCropTransformation())
            if (crossfade > 0) crossfade(crossfade)
        }
    }

    /** The width of a home card: course_card_padding (two and a half) of them fit across the screen. */
    @JvmStatic
    fun getItemWidth(activity: Activity): Int =
        (activity.resources.displayMetrics.widthPixels / ResourcesCompat.getFloat(activity.resources, R.dimen.course_card_padding)).toInt()

    /** Runs beforeChange before and afterChange after each change of the text. */
    @JvmStatic
    fun onTextChanged(editText: EditText, beforeChange: (() -> Unit)?, afterChange: () -> Unit) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                beforeChange?.invoke()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) = afterChange()
        })
    }

    /** A new empty file in the app's cache for a photo; null when it can't be made. */
    @JvmStatic
    fun createImageFile(context: Context): File? = try {
        File.createTempFile("image", ".jpg", context.cacheDir)
    } catch (_: IOException) {
        null
    }

    /** A JPEG copy of the image in file, at most maxWidth pixels wide; the file itself when it can't be read. */
    @JvmStatic
    fun compressImage(file: File, context: Context, maxWidth: Int): File {
        val bitmap = android.graphics.BitmapFactory.decodeFile(file.absolutePath) ?: return file
        val scaled = scaleToWidth(bitmap, maxWidth)
        val out = File.createTempFile("compressed", ".jpg", context.cacheDir)
        out.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        return out
    }

    /** bitmap no wider than maxWidth, its proportions kept. */
    @JvmStatic
    fun scaleToWidth(bitmap: Bitmap, maxWidth: Int): Bitmap =
        if (bitmap.width > maxWidth) Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.height * maxWidth / bitmap.width, true) else bitmap

    /** Shows the placeholder image res in imageView; circle crops it round. */
    @JvmStatic
    fun loadPlaceholder(imageView: ImageView, res: Int, circle: Boolean) {
        imageView.load(res) { if (circle) transformations(CircleCropTransformation()) }
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

    /** A new empty file in the app's cache, for a document to be read. */
    @JvmStatic
    @Throws(IOException::class)
    fun createFile(context: Context): File = File.createTempFile("document", ".pdf", context.cacheDir)

    /** A copy in the app's cache of the content at uri (a photo or video picked or taken); null when it can't be read. */
    @JvmStatic
    fun getFileFromUri(context: Context, uri: Uri): File? = try {
        val extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: uri.lastPathSegment?.substringAfterLast('.', "")
        val file = File.createTempFile("media", ".${extension.orEmpty()}", context.cacheDir)
        context.contentResolver.openInputStream(uri)?.let { copyStreamToFile(it, file); file }
    } catch (_: IOException) {
        null
    }

    @JvmStatic
    fun copyStreamToFile(input: InputStream, file: File) {
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
    }

    /** Shows the system bars again, so a sheet or dialog opened from a fullscreen player is not under them. */
    @JvmStatic
    fun prepareActivity(activity: Activity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).show(WindowInsetsCompat.Type.systemBars())
    }

    /** Hides the system bars, for content shown over the whole screen. */
    @JvmStatic
    fun hideSystemUi(activity: Activity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).hide(WindowInsetsCompat.Type.systemBars())
    }

    /** The progress step a percentage falls in: the tens below it (75 is step 70). */
    @JvmStatic
    fun toProgressStep(percentage: Int): Int = percentage.coerceIn(0, 100) / 10 * 10

    @JvmStatic
    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    /** dp in pixels on this screen. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /**
     * Loads source as a bitmap of width x height and hands it to onLoaded; a failed load hands
     * null (the placeholder shows on the way).
     */
    @JvmStatic
    fun loadBitmap(
        source: String,
        context: Context,
        scaleType: ImageView.ScaleType,
        placeholder: Int,
        width: Int,
        height: Int,
        onLoaded: (Bitmap?) -> Unit
    ) {
        val request = ImageRequest.Builder(context).data(source).size(width, height).placeholder(placeholder)
            .scale(if (scaleType == ImageView.ScaleType.CENTER_CROP) Scale.FILL else Scale.FIT)
            .allowHardware(false)
            .target(
                onSuccess = { onLoaded((it as? BitmapDrawable)?.bitmap) },
                onError = { onLoaded(null) }
            ).build()
        context.imageLoader.enqueue(request)
    }
}

/** Loads url into this image view through MediaUtils.loadImage. */
fun ImageView.loadImage(url: String, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP, placeholder: Int? = null) =
    MediaUtils.loadImage(this, url, scaleType, placeholder)

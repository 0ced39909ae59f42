package strings

object StringUtils {
    /** first, separator and second as one text, e.g. "Vídeo - 3 min". */
    fun joinWith(first: String, separator: String, second: String) = first + separator + second
}

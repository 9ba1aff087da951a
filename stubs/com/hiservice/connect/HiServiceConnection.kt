// Stand-in for the OCR service connection (outside code): see README, "Stand-ins".
// It hands the bitmap to Debian's tesseract (`tesseract FILE stdout -l <ISO 639-3> tsv`) and
// answers with the service's JSON: one block per tesseract block that holds words.
package com.hiservice.connect

import android.graphics.Bitmap
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.util.Locale

object HiServiceConnection

private class TsvRow(cells: List<String>) {
    val level = cells[0].toInt()
    val block = cells[2].toInt()
    val left = cells[6].toInt()
    val top = cells[7].toInt()
    val right = left + cells[8].toInt()
    val bottom = top + cells[9].toInt()
    val text = cells.getOrElse(11) { "" }.trim()

    fun rect() = mapOf("left" to left, "top" to top, "right" to right, "bottom" to bottom)

    // The box's corners clockwise from the top-left.
    fun corners() = listOf(left to top, right to top, right to bottom, left to bottom)
        .map { (x, y) -> mapOf("x" to x, "y" to y) }
}

/**
 * Reads extra_bitmap in the language of extra_source_language and returns extra_vision_result.
 */
suspend fun HiServiceConnection.textRecognize(args: Bundle): Bundle? = withContext(Dispatchers.IO) {
    val bitmap = args.getParcelable<Bitmap>("extra_bitmap") ?: return@withContext null
    val language = Locale.forLanguageTag(args.getString("extra_source_language") ?: "en").isO3Language
    val image = File.createTempFile("ocr", ".png")
    try {
        image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val process = ProcessBuilder("tesseract", image.path, "stdout", "-l", language, "tsv").start()
        val tsv = process.inputStream.bufferedReader().readText()
        val error = process.errorStream.bufferedReader().readText()
        if (process.waitFor() != 0) throw IOException("tesseract: $error")
        val rows = tsv.lines().drop(1).filter { it.isNotBlank() }.map { TsvRow(it.split("\t")) }
        val blocks = rows.filter { it.level == 2 }.mapNotNull { block ->
            val inBlock = rows.filter { it.block == block.block }
            val words = inBlock.filter { it.level == 5 && it.text.isNotEmpty() }
            if (words.isEmpty()) return@mapNotNull null
            mapOf(
                "text" to words.joinToString(" ") { it.text },
                "rect" to block.rect(),
                "blockCorners" to block.corners(),
                "lines" to inBlock.filter { it.level == 4 }.map { mapOf("linePoint" to it.corners()) }
            )
        }
        val result = mapOf("code" to 0, "msg" to "success", "blocks" to blocks)
        bundleOf("extra_vision_result" to Gson().toJson(result))
    } finally {
        image.delete()
    }
}

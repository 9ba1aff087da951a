// Stand-in for the translation service client (outside code): see README, "Stand-ins".
// It hands each text to Debian's Apertium (`apertium -u <src>-<tgt>`, ISO 639-3 codes).
package app.photo.translate.client

import android.content.Context
import com.cylerex.translate.network.TransResponse
import java.io.IOException
import java.util.Locale

class HiTranslateClient private constructor() {

    /**
     * One translated text per input text, in order; the same texts when the languages are equal.
     * A pair that Apertium lacks throws with Apertium's message.
     */
    fun translateBatch(texts: List<String>, source: String, target: String): TransResponse {
        if (source == target) return TransResponse(TransResponse.TransResult(texts))
        val pair = "${iso3(source)}-${iso3(target)}"
        return TransResponse(TransResponse.TransResult(texts.map { translate(pair, it) }))
    }

    private fun iso3(tag: String) = Locale.forLanguageTag(tag).isO3Language

    private fun translate(pair: String, text: String): String {
        val process = ProcessBuilder("apertium", "-u", pair).redirectErrorStream(true).start()
        process.outputStream.bufferedWriter().use { it.write(text) }
        val output = process.inputStream.bufferedReader().readText().trim()
        if (process.waitFor() != 0) throw IOException(output.lineSequence().first())
        return output
    }

    companion object {
        private val instance = HiTranslateClient()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }
}

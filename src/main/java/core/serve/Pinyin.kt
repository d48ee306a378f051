package core.serve

import java.util.Locale

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

import timber.log.Timber

object Pinyin {

    /**
     * Lowercase output without tones, with ü written as the Unicode character.
     */
    var format: HanyuPinyinOutputFormat = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_U_UNICODE
    }

    @Throws(BadHanyuPinyinOutputFormatCombination::class)
    fun String.pinyin(): String {
        if (isNotEmpty()) {
            val builder = StringBuilder()
            forEach {
                if (builder.isNotEmpty()) {
                    builder.append(',')
                }
                PinyinHelper.toHanyuPinyinStringArray(it, format)?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    it[0]?.let {
                        builder.append(it)
                    }
                }
            }
            Timber.i("Pinyin=>$this => $builder")
            builder.toString().let {
                if (it.isNotEmpty()) {
                    return it
                }
            }
        }
        // Reached on empty input or when no character has a reading.
        return lowercase(Locale.CHINA)
    }
}

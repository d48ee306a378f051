/*
 * Converts a string to comma-separated, toneless, lowercase pinyin, with ü written as a Unicode
 * character. A character with several readings uses the first.
 */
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
     * This format is shared and mutable, so replacing it or its fields changes the output of every
     * later pinyin call.
     */
    var format: HanyuPinyinOutputFormat = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_U_UNICODE
    }

    /**
     * Example: "中A1" gives "zhong,a1". The character has a reading; then 'A' gets a comma and is
     * lowercased, and '1' joins the same unreadable run without a comma.
     */
    @Throws(BadHanyuPinyinOutputFormatCombination::class)
    fun String.pinyin(): String {
        if (isNotEmpty()) {
            val builder = StringBuilder()
            var plain = false
            forEach { c ->
                val reading = PinyinHelper.toHanyuPinyinStringArray(c, format)?.takeIf {
                    it.isNotEmpty()
                }?.get(0)
                // A character without a reading (letter, digit, space) is kept in lowercase, and a
                // run of them stays one entry.
                if (builder.isNotEmpty() && !(plain && reading == null)) {
                    builder.append(',')
                }
                builder.append(reading ?: c.lowercaseChar())
                // plain records whether the last appended entry had no reading, which decides
                // whether the next unreadable character needs a comma.
                plain = reading == null
            }
            Timber.i("Pinyin=>$this => $builder")
            builder.toString().let {
                if (it.isNotEmpty()) {
                    return it
                }
            }
        }
        // Reached on empty input.
        return lowercase(Locale.CHINA)
    }
}

// Stand-in for lib_zxing's CodeUtils (com.uuzuche.lib_zxing, not served): QR codes made and read by ZXing core.
package com.uuzuche.lib_zxing.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter

object CodeUtils {
    /** A [width]×[height] QR code of [text], with [logo] in its middle when given. */
    @JvmStatic
    fun createImage(text: String, width: Int, height: Int, logo: Bitmap?): Bitmap {
        val matrix = QRCodeWriter().encode(
            text, BarcodeFormat.QR_CODE, width, height,
            mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        )
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        logo?.let { Canvas(bitmap).drawBitmap(it, null, RectF(width * 0.4f, height * 0.4f, width * 0.6f, height * 0.6f), null) }
        return bitmap
    }

    /** The text of the QR code in [bitmap], or null when it holds none. */
    @JvmStatic
    fun parseQRCode(bitmap: Bitmap): String? {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        return try {
            QRCodeReader().decode(image, mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8")).text
        } catch (e: ReaderException) {
            null
        }
    }
}

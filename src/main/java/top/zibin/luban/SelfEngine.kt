/*
 * Shrinks an image file and re-encodes it as JPEG to tagImg. Construction reads the source's pixel
 * size without decoding it, and reads EXIF data for JPEG sources. compress then decodes with a
 * density ratio that brings the short side toward 1080 pixels, rotates by the EXIF angle, encodes
 * and writes the file.
 */
package top.zibin.luban

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class SelfEngine(private val srcImg: String, private val tagImg: File) {
    private var srcExif: ExifInterface? = null
    private var srcWidth = 0
    private var srcHeight = 0

    init {
        if (Checker.isJPG(srcImg)) {
            srcExif = ExifInterface(srcImg)
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inSampleSize = 1
        BitmapFactory.decodeFile(srcImg, options)
        srcWidth = options.outWidth
        srcHeight = options.outHeight
    }

    private fun computeSize(tagFactor: Int): Int {
        // For 3000x4000 the factor is 3000/1080, about 2.78, so 1000 becomes 2777; sources whose
        // short side is 1080 or less keep tagFactor and are not scaled.
        val baseFactor = srcWidth.coerceAtMost(srcHeight) / 1080F
        return if (baseFactor <= 1) {
            tagFactor
        } else {
            (baseFactor * tagFactor).toInt()
        }
    }

    private fun rotatingImage(bitmap: Bitmap): Bitmap {
        if (srcExif == null) return bitmap
        val matrix = Matrix()
        var angle = 0
        // Any orientation other than these three rotations, flips included, leaves angle at 0.
        when (srcExif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> angle = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> angle = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> angle = 270
        }
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun compress(quality: Int = 80): File {
        val options = BitmapFactory.Options()
        options.inTargetDensity = 1000
        // The decoder scales by inTargetDensity/inDensity, for example 1000/2777 ≈ 0.36, which
        // brings a 3000-pixel side to about 1080.
        options.inDensity = computeSize(options.inTargetDensity)
        val bitmap = BitmapFactory.decodeFile(srcImg, options)
        val stream = ByteArrayOutputStream()
        val rotatedBitmap = rotatingImage(bitmap)
        // Sources of 200 KiB or less are encoded at quality 100 and ignore the requested quality.
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, if (File(srcImg).length() <= 200*1024) {
            100
        }else{
            quality
        }, stream)

        rotatedBitmap.recycle()

        stream.use { byteStream ->
            FileOutputStream(tagImg).use {
                it.write(byteStream.toByteArray())
                it.flush()
            }
        }

        return tagImg
    }

}

/*
 * Extracts zip archives, from a file or from an asset stream, into a destination directory on the
 * IO dispatcher. Each public unzip hands off to an unzipInner variant. That variant renames every
 * entry by swapping the archive's base name for the destination's name, checks the result with
 * entryFile, then makes a directory or copies the bytes with writeFile.
 */
package core.upgrade.util

import android.content.res.AssetManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnZip {

    companion object {

        /**
         * Unzips a zip file into the given destination directory.
         *
         *
         * The extraction process uses Coroutines to run on an IO dispatcher thread pool.
         *
         * @param file   The ZIP file.
         * @param dest   The directory to which the files should be unzipped.
         * @throws IOException
         */
        @Throws(IOException::class)
        suspend fun unzip(file: File, dest: String): Boolean = withContext(Dispatchers.IO) {
            unzipInner(file, File(dest))
        }

        @Throws(IOException::class)
        suspend fun unzip(asset: AssetManager, srcName: String, dest: String): Boolean = withContext(Dispatchers.IO) {
            // The asset stream is closed by use once extraction ends or throws. srcName also
            // supplies the base name to swap, so a path like pkg/update.zip yields pkg/update.
            openAsset(asset, srcName).use {
                unzipInner(it, srcName, File(dest))
            }
        }

        @Throws(IOException::class)
        private fun openAsset(asset: AssetManager, srcName: String): InputStream {
            return asset.open(srcName)
        }

        @Throws(IOException::class)
        private fun unzipInner(zipFile: File, destFile: File): Boolean {
            ZipFile(zipFile).use { zip ->
                if (zip.size() <= 0) {
                    return false
                }
                val srcPath = zipName(zipFile)
                val enumEntries = zip.entries()
                val distPath = zipName(destFile)
                while (enumEntries.hasMoreElements()) {
                    val zipEntry = enumEntries.nextElement() ?: continue
                    // Entries without a readable stream are skipped
                    zip.getInputStream(zipEntry)?.use { inEntry ->
                        val fixName = zipEntry.name.replace(srcPath, distPath)
                        val file = entryFile(destFile, fixName)
                        if (zipEntry.isDirectory) {
                            file.mkdirs()
                        } else {
                            writeFile(inEntry, file)
                        }
                    }
                }
            }
            return true
        }

        @Throws(IOException::class)
        private fun unzipInner(fis: InputStream, srcZipName: String, destFile: File): Boolean {
            ZipInputStream(fis).use { zis ->
                if (zis.available() != 1) {
                    return false
                }
                val distPath = zipName(destFile)
                val srcPath = zipName(srcZipName)
                while (true) {
                    val zipEntry = zis.nextEntry ?: break
                    val fixName = zipEntry.name.replace(srcPath, distPath)
                    val file = entryFile(destFile, fixName)
                    if (zipEntry.isDirectory) {
                        file.mkdirs()
                    } else {
                        // Passing zis reads only the current entry's bytes, because the stream
                        // signals end of data at each entry boundary.
                        writeFile(zis, file)
                    }
                }
            }
            return true
        }

        /**
         * Resolves an entry name against the destination directory, rejecting names
         * that would resolve outside of it.
         */
        @Throws(IOException::class)
        private fun entryFile(destFile: File, name: String): File {
            val file = File(destFile, name)
            // Canonical paths resolve .. segments and symbolic links, so an entry such as ../x.jar
            // canonicalizes outside basePath and is rejected.
            val basePath = File(destFile, "").canonicalPath
            val filePath = file.canonicalPath
            // The separator is appended so that a sibling such as /data/outer does not pass the
            // prefix test for /data/out.
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            if (filePath != basePath && !filePath.startsWith(prefix)) {
                throw IOException("Zip entry is outside of the target dir: $name")
            }
            return file
        }

        /**
         * Write file.
         */
        @Throws(IOException::class)
        private fun writeFile(fis: InputStream, dstFile: File) {
            val parentFile = dstFile.parentFile
            // If the parent directory is missing and cannot be created, the entry is skipped
            // without writing or throwing.
            if (parentFile == null || (!parentFile.exists() && !parentFile.mkdirs())) {
                return
            }
            FileOutputStream(dstFile).use { fos ->
                var count: Int
                val bufferSize = 8192
                val buffer = ByteArray(bufferSize)
                // read returns -1 at end of stream; each chunk of up to 8192 bytes is written as
                // soon as it is read.
                while (fis.read(buffer, 0, bufferSize).also { count = it } != -1) {
                    fos.write(buffer, 0, count)
                }
            }
        }

        private fun zipName(file: File): String {
            val name = file.name
            // Cuts at the last .zip only when it is not at index 0, so update.zip gives update,
            // a.zip.zip gives a.zip, and a name that is just .zip is kept whole.
            val lastIndex = name.lastIndexOf(".zip")
            return if (lastIndex >= 1) {
                name.substring(0, lastIndex)
            } else {
                file.name
            }
        }

        private fun zipName(name: String): String {
            val lastIndex = name.lastIndexOf(".zip")
            return if (lastIndex >= 1) {
                name.substring(0, lastIndex)
            } else name
        }
    }
}

package core.upgrade.util

import android.content.res.Resources
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZipResourceUtil(parent: String) {

    private val projectPath = "$parent/holosens/"

    suspend fun getVersion() = withContext(Dispatchers.IO) {
        val file = VersionFile("${projectPath}version.json")
        file.version
    }

    suspend fun unzipAsset(resources: Resources, version: Int) {
        withContext(Dispatchers.IO) {
            try {
                VersionFile("${projectPath}version.json").also { versionFile ->
                    // Already extracted at this version or newer.
                    if (versionFile.version >= version)
                        // Returns before use, so close never runs and the file stays untouched.
                        return@withContext
                }.use { versionFile ->
                    // Otherwise the old files stay and close writes back their version, or -1 if
                    // none existed.
                    if (unzipSwap { UnZip.unzip(resources.assets, "dist.zip", it) }) {
                        versionFile.putVersion(version)
                    }
                }
            } catch (e: Exception) {
                // A version file with non-numeric content also lands here, so nothing is
                // extracted.
                e.printStackTrace()
            }
        }
    }

    suspend fun unzip(
        zipFile: File, version: Int
    ) {
        try {
            // If extraction fails, the old files stay and close writes back their version.
            VersionFile("${projectPath}version.json").use { versionFile ->
                if (unzipSwap { UnZip.unzip(zipFile, it) }) {
                    versionFile.putVersion(version)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unzips into a sibling folder and swaps it in for holosens/ only when it holds index.html, so
     * a failed unzip keeps the old version.
     */
    private suspend fun unzipSwap(unzip: suspend (String) -> Boolean): Boolean {
        val temp = File(projectPath.trimEnd('/') + ".tmp")
        tryDelete(temp)
        val result = unzip(temp.path) && File(temp, "index.html").exists()
        if (result) {
            tryDelete(File(projectPath))
            temp.renameTo(File(projectPath))
        }
        tryDelete(temp)
        return result
    }

    private fun tryDelete(dir: File) {
        if (!dir.exists())
            return
        if (dir.isDirectory) {
            dir.listFiles()?.forEach { tryDelete(it) }
            dir.delete()
        } else {
            dir.delete()
        }
    }
}

/*
 * Extracts a bundled or given zip into a holosens folder under the parent path and tracks the
 * extracted version in version.json through VersionFile. Both extract paths clear the folder
 * first. They record the new version only if unzipping succeeded and index.html exists; otherwise
 * -1 is written, so a later unzipAsset call extracts again.
 */
package core.upgrade.util

import android.content.res.Resources
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZipResourceUtil(parent: String) {

    private val projectPath = "$parent/holosens/"
    private val indexPath = "${projectPath}index.html"


    /**
     * Returns -1 when version.json is missing; this VersionFile is never closed, so nothing is
     * written.
     */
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
                        return@withContext
                    // This also deletes version.json, and close rewrites it.
                    tryDelete(File(projectPath))
                    versionFile.putVersion(-1)
                }.use { versionFile ->
                    val result = UnZip.unzip(resources.assets, "dist.zip", projectPath)
                    // Otherwise close writes -1, as the files are deleted, and the next start
                    // unzips again.
                    if (result && File(indexPath).exists()){
                        versionFile.putVersion(version)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun unzip(
        zipFile: File, version: Int
    ) = withContext(Dispatchers.IO) {
        try {
            // Unlike unzipAsset, there is no version check here, so the folder is always cleared
            // and replaced.
            tryDelete(File(projectPath))
            VersionFile("${projectPath}version.json").use { versionFile ->
                val result = UnZip.unzip(zipFile, projectPath)
                if (result && File(indexPath).exists()){
                    versionFile.putVersion(version)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes depth-first so each directory is empty before its own delete; failed deletes are
     * ignored.
     */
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

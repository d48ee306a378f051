package com.lanrolor.holosens.webkit

import com.lanrolor.holosens.net.ServerFile

/** The upload reply's obj: the files the server stored, the same shape as the doodle upload's */
typealias UploadImageResponse = List<ServerFile>

package core.request

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 * @param data Intent 待启动的 Activity
 * @return Intent 返回 Activity 执行结果
 */
suspend fun AppCompatActivity.requestIntent(data: Intent): Intent = withContext(Dispatchers.Main) {
    // Each call gets a new fragment, so each request owns its own continuation.
    val result = FragmentResult()
    result.run {
        mData = data
        request(supportFragmentManager)
    }
}

/**
 * 获取当前请求结果
 * @receiver Intent
 * @return Int
 */
val Intent.resultCode: Int
    get() {
        // Gives Activity.RESULT_CANCELED when the extra is absent.
        return getIntExtra("resultCode", Activity.RESULT_CANCELED)
    }

/**
 * 获取请求返回的数据
 * @receiver Intent
 * @return T
 */
inline fun <reified T : Parcelable?> Intent.getResultData() = getParcelableExtra<T>("data")

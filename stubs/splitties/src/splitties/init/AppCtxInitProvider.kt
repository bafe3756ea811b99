/*
 * Stand-in for Splitties' appctx module: the content provider that Android creates before
 * `Application.onCreate`, which sets [appCtx].
 */
package splitties.init

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

class AppCtxInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        initAppCtx(context!!)
        return true
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

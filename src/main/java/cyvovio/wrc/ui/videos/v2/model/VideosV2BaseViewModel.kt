/*
 * Base for the video page element models: each one names its layout, binds to and unbinds from a
 * view, and publishes user actions through one subject.
 */
package cyvovio.wrc.ui.videos.v2.model

import android.view.View
import androidx.annotation.LayoutRes
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import cyvovio.wrc.ui.videos.v2.VideosV2Actions

abstract class VideosV2BaseViewModel(@LayoutRes val layoutRes: Int) {

    protected val actions = PublishSubject.create<VideosV2Actions>()

    fun actionsObservable(): Observable<VideosV2Actions> {
        return actions.hide()
    }

    abstract fun bind(view: View)

    abstract fun unbind()
}

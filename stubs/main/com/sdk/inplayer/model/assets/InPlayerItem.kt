// Stand-in for the InPlayer SDK's asset models (com.sdk.inplayer.model.assets), which are not served: an asset with
// its content, the access to one, and an access item of the purchase history.
package com.sdk.inplayer.model.assets

class InPlayerItem(val id: Long, val content: InPlayerAsset?) {

    sealed class InPlayerAsset {
        class SportRadar(val token: String?) : InPlayerAsset()
        class UnkownType(val value: String?) : InPlayerAsset()
    }
}

class InPlayerItemAccess(val itemEntity: InPlayerItem?)

class InPlayerCustomerAccessItem(val item_id: Int)

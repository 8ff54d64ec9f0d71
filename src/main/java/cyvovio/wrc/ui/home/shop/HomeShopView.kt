package cyvovio.wrc.ui.home.shop

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

// The shop row of Home; HOME_SHOP is false in this flavour, so it stays hidden
class HomeShopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr)

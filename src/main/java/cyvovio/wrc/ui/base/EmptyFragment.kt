/*
 * A fragment with no view and nothing beyond Fragment's defaults.
 */
package cyvovio.wrc.ui.base

import androidx.fragment.app.Fragment

class EmptyFragment : Fragment()

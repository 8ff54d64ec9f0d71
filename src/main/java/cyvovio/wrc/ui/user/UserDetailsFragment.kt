package cyvovio.wrc.ui.user

import androidx.fragment.app.Fragment
import cyvovio.wrc.R

// The user drawer's content while signed in: account data, plan, password change and logout
class UserDetailsFragment : Fragment(R.layout.fragment_user_details)

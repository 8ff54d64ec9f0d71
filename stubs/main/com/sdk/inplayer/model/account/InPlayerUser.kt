// Stand-in for the InPlayer SDK's account models (com.sdk.inplayer.model.account), which are not served: an account
// of the sign-in service, the authorization a sign-in gives and the credentials of the session.
package com.sdk.inplayer.model.account

data class InPlayerUser(val id: Long, val email: String, val fullName: String, val metadata: HashMap<String, String>)

class InPlayerCredentials(val accessToken: String)

class InPlayerAuthorizationModel(val credentials: InPlayerCredentials)

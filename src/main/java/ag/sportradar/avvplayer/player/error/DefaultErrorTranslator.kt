/*
 * Rebuilds an AVVError with display texts looked up by its internal code. The technical text comes
 * from the string resource avv_error_technical_<code> when it exists, otherwise from the error
 * itself. The user text comes from a non-empty custom message, then the error's own text, then
 * avv_error_<code>. Both codes are copied unchanged.
 */
package ag.sportradar.avvplayer.player.error

import ag.sportradar.avvplayer.player.customMessage.CustomUserMessages
import android.content.Context
import android.content.res.Resources

class DefaultErrorTranslator : ErrorTranslator {
    override fun translate(context: Context, error: AVVError, customUserMessages: CustomUserMessages?): AVVError {
        val resources = context.resources
        val packageName = context.packageName

        val technicalResId = getTechnicalResId(resources, error.internalErrorCode, packageName)
        // getIdentifier returns 0 when no resource has that name. For example, code 2001 without
        // avv_error_technical_2001 keeps the error's own technical description.
        val technicalDescription = when (technicalResId > 0) {
            true -> resources.getString(technicalResId)
            else -> error.technicalDescription
        }

        val localizedResId = getLocalizedResId(resources, error.internalErrorCode, packageName)

        val customErrorMessage = customUserMessages?.getErrorMessageByErrorCode(error.internalErrorCode)
        // This is null when there are no custom messages or no entry for the code. An empty
        // message counts as absent and falls through.
        val isCustomMessagePresent = customErrorMessage?.let { it.isNotEmpty() }

        // A description already on the error beats the resource lookup. If both are missing, the
        // empty text is kept.
        val localizedDescription = when (isCustomMessagePresent) {
            true -> customUserMessages?.getErrorMessageByErrorCode(error.internalErrorCode) ?: ""
            else -> when {
                (error.localizedDescription.isNotEmpty()) -> error.localizedDescription
                (localizedResId > 0) -> resources.getString(localizedResId)
                else -> error.localizedDescription
            }
        }

        // Uses the raw-code factory, so codes without an AVVError.Type enum entry survive
        // translation.
        return AVVError.create(
            internalErrorCode = error.internalErrorCode,
            errorLocalized = localizedDescription,
            errorTechnical = technicalDescription,
            externalErrorCode = error.externalErrorCode
        )
    }

    private fun getLocalizedResId(resources: Resources, errorCode: Int, packageName: String): Int {
        return resources.getIdentifier("avv_error_$errorCode", "string", packageName)
    }

    private fun getTechnicalResId(resources: Resources, errorCode: Int, packageName: String): Int {
        return resources.getIdentifier("avv_error_technical_$errorCode", "string", packageName)
    }
}

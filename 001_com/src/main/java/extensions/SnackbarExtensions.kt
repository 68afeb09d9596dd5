package extensions

/** The snackbar helper under the name UserProfileFragment uses. */
typealias SnackbarExtensions = util.SnackbarStyle

package requests

/** A new account as the sign-up form gives it: the password twice, and the e-mail. */
data class Registration(val password1: String, val password2: String, val email: String)

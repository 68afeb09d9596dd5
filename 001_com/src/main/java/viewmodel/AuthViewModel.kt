package viewmodel

/** The log-in view model under the name LoginFragment uses. */
typealias AuthViewModel = viewmodels.AuthViewModel

package base

/** The screens' base under the name LoginFragment and UserProfileFragment use. */
typealias BaseFragment = fragments.BaseFragment

package com.garmevex.dictate.component

/**
 * HomeActivity's graph (HomeComponentImpl): it injects the activity's presenter, navigator, update
 * manager, executor and token fetcher.
 */
interface HomeComponent : HomeActivityInjector

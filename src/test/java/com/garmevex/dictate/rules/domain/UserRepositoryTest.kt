/*
 * Checks the user repository functions against a real, unencrypted Realm under Robolectric. setUp
 * empties the store and seeds two users. User 1 is already signed out: it has an empty token and
 * PIN "1111". User 2 is signed in. Each test calls the repository's load and invalidate functions
 * on the one Realm opened in setUp, then reads the rows back to see which fields changed.
 */
package com.garmevex.dictate.rules.domain

import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.invalidateCurrentUserSecurityPin
import com.garmevex.dictate.rules.domain.repository.loadAllUsers
import com.garmevex.dictate.rules.domain.repository.loadUser
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {

    private lateinit var realm: Realm

    @Before
    fun setUp() {
        // Realm.init has to run before getDefaultInstance is called below.
        Realm.init(RuntimeEnvironment.getApplication())
        prepareRealmIfNeeded(encrypt = false, keyProvider = null)
        realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // deleteAll makes every test start from exactly these two rows, whatever an earlier
            // test left behind.
            it.deleteAll()
            // A user signed out earlier keeps its row with an empty token, next to the signed-in one.
            it.insertOrUpdate(User(id = 1, token = "", email = "before@example.org", securityPin = "1111"))
            it.insertOrUpdate(User(id = 2, token = "token-2", email = "me@example.org"))
        }
    }

    @After
    fun tearDown() {
        realm.close()
    }

    @Test
    fun signedInUserIsFoundAndLogoutClearsEveryTokenButKeepsTheUsers() {
        // Only user 2 has a non-empty token, so it is the user loadValidUser returns.
        assertEquals(2, loadValidUser(realm)?.id)

        invalidateAllUsers()

        assertNull(loadValidUser(realm))
        assertEquals(listOf("", ""), loadAllUsers(realm).map { it.token })
        assertEquals("me@example.org", loadUser(realm, 2)?.email)
    }

    @Test
    fun invalidatingNeedsAnOpenTransactionAndAClosedRealmFindsNoUser() {
        // The Realm overload is meant for callers already inside a transaction; outside one it
        // leaves the tokens alone instead of throwing.
        invalidateAllUsers(realm)
        assertEquals("token-2", loadUser(realm, 2)?.token)

        // This instance is closed at once, so the loads below run on a closed Realm and are
        // expected to give null rather than throw.
        val closed = Realm.getDefaultInstance().apply { close() }
        assertNull(loadValidUser(closed))
        assertNull(loadUser(closed, 2))
    }

    @Test
    fun securityPinIsSetOnTheSignedInUserAndClearedOnlyThere() {
        // As RegisterSecurityPinInteractorImpl writes it.
        realm.executeTransaction { loadValidUser(it)?.securityPin = "2468" }
        assertEquals("2468", loadUser(realm, 2)?.securityPin)

        invalidateCurrentUserSecurityPin()

        assertNull(loadUser(realm, 2)?.securityPin)
        // User 1's PIN is untouched, so the clearing reaches only the user that loadValidUser
        // finds.
        assertEquals("1111", loadUser(realm, 1)?.securityPin)
    }
}

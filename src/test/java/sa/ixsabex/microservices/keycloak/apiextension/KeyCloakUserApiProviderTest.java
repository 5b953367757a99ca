/*
 * Checks that an attribute search maps role and group names, and fails without a valid bearer
 * token.
 */
package sa.ixsabex.microservices.keycloak.apiextension;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import javax.ws.rs.NotAuthorizedException;

import org.junit.Test;
import org.keycloak.models.GroupModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RoleModel;
import org.keycloak.models.UserModel;
import org.keycloak.services.managers.AppAuthManager;
import org.keycloak.services.resource.RealmResourceProviderFactory;
import org.keycloak.services.resources.admin.permissions.AdminPermissions;

public class KeyCloakUserApiProviderTest {

    @Test
    public void searchesUsersByAttributeWithRolesAndGroups() {
        var session = mock(KeycloakSession.class, RETURNS_DEEP_STUBS);
        var user = mock(UserModel.class, RETURNS_DEEP_STUBS);
        var role = mock(RoleModel.class);
        var group = mock(GroupModel.class);
        when(user.getId()).thenReturn("u1");
        when(session.getContext().getRealm().getName()).thenReturn("demo");
        when(role.getName()).thenReturn("manager");
        when(group.getName()).thenReturn("hr");
        when(user.getRealmRoleMappings()).thenReturn(Set.of(role));
        when(user.getGroups()).thenReturn(Set.of(group));
        // Deep stubs return the same realm mock on every getRealm call, so this stub matches the
        // realm argument the provider passes.
        when(session.users().searchForUserByUserAttribute("accountId", "A1", session.getContext().getRealm()))
                .thenReturn(List.of(user));
        // Takes the first RealmResourceProviderFactory that ServiceLoader finds on the classpath;
        // the cast fails if that is not this module's factory.
        var provider = (KeyCloakUserApiProvider) ServiceLoader.load(RealmResourceProviderFactory.class)
                .iterator().next().create(session).getResource();

        // While these mocks are open, every new BearerTokenAuthenticator and every static
        // AdminPermissions call returns deep-stubbed mocks, so token and permission checks are
        // expected to pass.
        try (var authenticator = mockConstructionWithAnswer(AppAuthManager.BearerTokenAuthenticator.class,
                RETURNS_DEEP_STUBS);
             var permissions = mockStatic(AdminPermissions.class, RETURNS_DEEP_STUBS)) {
            var users = provider.searchUsersByAttribute("accountId", "A1");

            assertEquals(List.of("manager"), users.get(0).getRealmRoles());
            assertEquals(List.of("hr"), users.get(0).getGroups());
        }
        // After the try block closes the mocks, the real authenticator runs against the stubbed
        // session and is expected to reject the call.
        assertThrows(NotAuthorizedException.class, () -> provider.searchUsersByAttribute("accountId", "A1"));
    }

}

package sa.ixsabex.microservices.keycloak.apiextension;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;

import org.junit.Test;
import org.keycloak.models.GroupModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RoleModel;
import org.keycloak.models.UserModel;
import org.keycloak.representations.idm.UserRepresentation;
import org.keycloak.services.resource.RealmResourceProviderFactory;

public class KeyCloakUserApiProviderTest {

    @Test
    public void searchesUsersByAttributeWithRolesAndGroups() {
        KeycloakSession session = mock(KeycloakSession.class, RETURNS_DEEP_STUBS);
        UserModel user = mock(UserModel.class, RETURNS_DEEP_STUBS);
        RoleModel role = mock(RoleModel.class);
        GroupModel group = mock(GroupModel.class);
        when(user.getId()).thenReturn("u1");
        when(user.getUsername()).thenReturn("alice");
        when(role.getName()).thenReturn("manager");
        when(group.getName()).thenReturn("hr");
        when(user.getRoleMappings()).thenReturn(Set.of(role));
        when(user.getGroups()).thenReturn(Set.of(group));
        when(session.users().searchForUserByUserAttribute("accountId", "A1", session.getContext().getRealm()))
                .thenReturn(List.of(user));
        RealmResourceProviderFactory factory = ServiceLoader.load(RealmResourceProviderFactory.class).iterator().next();

        var provider = (KeyCloakUserApiProvider) factory.create(session).getResource();
        List<UserRepresentation> users = provider.searchUsersByAttribute("accountId", "A1");

        assertEquals(1, users.size());
        assertEquals("alice", users.get(0).getUsername());
        assertEquals(List.of("manager"), users.get(0).getRealmRoles());
        assertEquals(List.of("hr"), users.get(0).getGroups());
    }

}

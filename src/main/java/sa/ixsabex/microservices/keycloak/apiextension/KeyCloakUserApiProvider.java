/*
 * Exposes a realm-scoped GET endpoint, users/search-by-attr, that finds users whose attribute
 * matches a given value and returns them as JSON. The caller must first present a valid bearer
 * token and then hold user-view permission in the current realm. Only after both checks does the
 * search run. Each matching user is then converted by UserMapper into a representation that
 * carries role and group names.
 */
package sa.ixsabex.microservices.keycloak.apiextension;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.cache.NoCache;
import org.keycloak.models.KeycloakSession;
import org.keycloak.representations.idm.UserRepresentation;
import org.keycloak.services.managers.AppAuthManager;
import org.keycloak.services.resource.RealmResourceProvider;
import org.keycloak.services.resources.admin.permissions.AdminPermissions;

import sa.ixsabex.microservices.keycloak.apiextension.mappers.UserMapper;

public class KeyCloakUserApiProvider implements RealmResourceProvider {


    private final KeycloakSession session;
    private final String defaultAttr = "accountId";
    private final UserMapper userMapper;

    public KeyCloakUserApiProvider(KeycloakSession session){
        this.session = session;
        // Shares one stateless mapper for every request served by this provider instance.
        userMapper = new UserMapper();


    }

    @Override
    public void close() {

    }

    @Override
    public Object getResource() {
        // Keycloak serves the JAX-RS annotated methods of the returned object, so returning this
        // makes searchUsersByAttribute the live endpoint.
        return this;
    }

    @GET
    @Path("users/search-by-attr")
    @NoCache
    @Produces("application/json")
    public List<UserRepresentation> searchUsersByAttribute(@DefaultValue(value = defaultAttr) @QueryParam("attr") String attr,
                                                           @QueryParam("value") String value) {
        // A null result means no valid bearer token came with the request, so a 401 with a Bearer
        // challenge is sent before any realm data is touched.
        var auth = new AppAuthManager.BearerTokenAuthenticator(session).authenticate();
        if (auth == null) {
            throw new NotAuthorizedException("Bearer");
        }
        var realm = session.getContext().getRealm();
        // Throws when the authenticated user may not view users in this realm, stopping the
        // search.
        AdminPermissions.evaluator(session, realm, realm, auth.getUser()).users().requireView();
        return session.users().searchForUserByUserAttribute(attr, value, session.getContext().getRealm())
                .stream()
                .map(um -> userMapper.mapToUserDto(session, um))
                .collect(Collectors.toList());
    }

}

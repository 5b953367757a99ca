/*
 * Registers a Keycloak realm resource under the id "user-api" and builds a new
 * KeyCloakUserApiProvider bound to the calling session on each create call; the lifecycle hooks
 * init, postInit and close do nothing.
 */
package sa.ixsabex.microservices.keycloak.apiextension;

import org.keycloak.Config;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.KeycloakSessionFactory;
import org.keycloak.services.resource.RealmResourceProvider;
import org.keycloak.services.resource.RealmResourceProviderFactory;

public class KeyCloakUserApiProviderFactory implements RealmResourceProviderFactory {

    @Override
    public String getId() {
        // Keycloak exposes realm resource providers under their id, so this string becomes the URL
        // path segment after the realm.
        return "user-api";
    }

    @Override
    public RealmResourceProvider create(KeycloakSession session) {
        return new KeyCloakUserApiProvider(session);
    }

    @Override
    public void init(Config.Scope config) {

    }

    @Override
    public void postInit(KeycloakSessionFactory factory) {

    }

    @Override
    public void close() {

    }

}

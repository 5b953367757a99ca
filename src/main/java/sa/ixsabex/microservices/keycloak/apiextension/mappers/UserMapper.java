/*
 * Converts a Keycloak user model into the representation returned by the search endpoint. It
 * starts from the standard conversion and then fills in the user's realm role names and group
 * names.
 */
package sa.ixsabex.microservices.keycloak.apiextension.mappers;

import java.util.List;
import java.util.stream.Collectors;

import org.keycloak.models.GroupModel;
import org.keycloak.models.KeycloakSession;
import org.keycloak.models.RoleModel;
import org.keycloak.models.UserModel;
import org.keycloak.models.utils.ModelToRepresentation;
import org.keycloak.representations.idm.UserRepresentation;

public class UserMapper {


    public  UserRepresentation mapToUserDto(KeycloakSession session, UserModel um){
        var userRepresentation = ModelToRepresentation.toRepresentation(
                session,
                session.getContext().getRealm(),
                um);
        // Reads only realm role mappings, so client role mappings never appear in realmRoles.
        List<String> rolesList=um.getRealmRoleMappings().stream().map(RoleModel::getName).collect(Collectors.toList());
        List<String> groupsList=um.getGroups().stream().map(GroupModel::getName).collect(Collectors.toList());
        // These setters overwrite whatever groups or realm roles the standard conversion put on
        // the representation, so callers always see plain names.
        userRepresentation.setGroups(groupsList);
        userRepresentation.setRealmRoles(rolesList);
        return userRepresentation;
    }

}

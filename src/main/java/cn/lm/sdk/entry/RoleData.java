package cn.lm.sdk.entry;

/**
 * A game role as reported on role login or creation; kept in CallbackResultService.roleData.
 */
public class RoleData {
}

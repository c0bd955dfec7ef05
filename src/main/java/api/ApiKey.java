/*
 * Immutable key built from a service API, its options and an account name. The hash is computed
 * once in the constructor from all three, in that order, and equals compares the same three
 * fields. Equal keys therefore share a hash, provided the options' own hash does not change.
 */
package api;

import common.ObjectUtils;
import service.ServiceApi;

import java.util.Arrays;

public final class ApiKey<O extends ServiceApi.Options> {
  public final ServiceApi<O> api;
  public final String accountName;
  public final O options;
  public final int hash;
  
  public ApiKey(ServiceApi<O> api, O options, String accountName) {
    this.api = api;
    this.options = options;  
    this.accountName = accountName;
    hash = Arrays.hashCode(new Object[] { api, options, accountName });
  }
  @Override
  public final boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    if (that == this) {
      return true;
    }
    if (!(that instanceof ApiKey)) {
      return false;
    }
    ApiKey<?> o = (ApiKey<?>) that;
    return (ObjectUtils.equal(api, o.api) && ObjectUtils.equal(options, o.options) && ObjectUtils.equal(accountName, o.accountName));
  }
  @Override
  public final int hashCode() {
    return hash;
  }
}

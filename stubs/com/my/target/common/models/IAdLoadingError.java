// Stand-in for myTarget SDK's IAdLoadingError (only the members this tree calls).
package com.my.target.common.models;

public interface IAdLoadingError {
}

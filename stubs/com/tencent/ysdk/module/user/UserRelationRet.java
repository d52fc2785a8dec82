// Stand-in for the YSDK service's UserRelationRet: a relation answer, which the channel ignores.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}

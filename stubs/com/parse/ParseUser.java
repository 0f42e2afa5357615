// Stand-in for the Parse SDK's ParseUser: the signed-in user (a type only).
package com.parse;

public class ParseUser {
}

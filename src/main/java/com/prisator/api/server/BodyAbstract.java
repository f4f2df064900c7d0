/*
 * Empty base type shared by the Body request and response classes in this package.
 */
package com.prisator.api.server;

abstract class BodyAbstract {

}

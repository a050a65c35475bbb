/*
 * Describes a storage volume by root path, with optional id and type.
 */
package app.library

class VolumeInfo(val rootPath: String, val volumeId: String?, val volumeType: String?)

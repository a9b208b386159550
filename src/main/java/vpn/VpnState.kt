package vpn

object VpnState {
    /** Set by the VPN connection while a session runs. */
    var active = false

    /**
     * Reads the same flag the tests set through active.
     */
    fun isActive() = active
}

#!/bin/sh
# Runs a LAN game between two driver runs of the game, each on its own test host: two network
# namespaces joined by a veth pair (10.77.0.1 hosts, 10.77.0.2 joins). Discovery goes to the test
# net's broadcast address and group, never to the addresses the code names. Needs root.
# Usage: src/test/lan/run-two-hosts.sh [HOST_PLAY JOIN_PLAY]; prints both logs, exits non-zero
# if either run fails.
set -u
cd "$(dirname "$0")/../../.."
NAME="pvlan$$"
LOGS="$(mktemp -d)"
MENU="frames 5; tap 400 240; frames 15; tap Free Race; frames 15; tap Multiplayer; frames 5"
AFTER="wait raceOver; frames 30; tap Continue; frames 20; show; tap Back; wait multiplayer; show"
# The host races, leaves the lobby and the LAN screen (server shut down), comes back (straight to
# its lobby after a race), leaves the lobby and hosts again; the joiner, back on its LAN menu after
# the race, waits 20 real seconds and joins that second lobby.
HOST_PLAY="${1:-frames 100; tap b; tap o; tap b; tap Go!; $MENU; tap Host; wait ali; show; tap Accept; wait racing; $AFTER; tap Back; tap Back; frames 15; tap Multiplayer; frames 5; show; tap Back; tap Host; wait ali}"
JOIN_PLAY="${2:-frames 100; tap a; tap l; tap i; tap Go!; $MENU; tap Join; wait bob; show; tap bob; wait bob; wait racing; $AFTER; sleep 20000; tap Join; wait bob; tap bob; wait bob}"
cleanup() {
	ip netns del "${NAME}a" 2>/dev/null
	ip netns del "${NAME}b" 2>/dev/null
}
trap cleanup EXIT
ip netns add "${NAME}a" && ip netns add "${NAME}b" || exit 2
ip link add "${NAME}a" type veth peer name "${NAME}b" || exit 2
ip link set "${NAME}a" netns "${NAME}a"
ip link set "${NAME}b" netns "${NAME}b"
ip -n "${NAME}a" addr add 10.77.0.1/24 dev "${NAME}a"
ip -n "${NAME}b" addr add 10.77.0.2/24 dev "${NAME}b"
for n in a b; do
	ip -n "$NAME$n" link set lo up
	ip -n "$NAME$n" link set "$NAME$n" up
done
run() {
	{
		ip netns exec "$NAME$1" mvn -o -q test -DbuildDir="/tmp/build-lan-$2" -Dtest=PlayTest \
			-Dlan.broadcast=10.77.0.255 -Dlan.group=239.77.0.1 -DframeSleep="${FRAME_SLEEP:-5}" -Dplay="$3" 2>&1
		echo "exit $?"
	} | while IFS= read -r line; do echo "$(date +%T) $line"; done >"$LOGS/$2.log"
}
run a A "$HOST_PLAY" &
run b B "$JOIN_PLAY" &
wait
for f in A B; do
	echo "=== run $f"
	grep -av '	at \|\[\(INFO\|ERROR\|WARN\|Robolectric\)\|\[.\] at \|^\S* $' "$LOGS/$f.log"
done
echo "logs: $LOGS"
grep -aq 'exit 0$' "$LOGS/A.log" && grep -aq 'exit 0$' "$LOGS/B.log"

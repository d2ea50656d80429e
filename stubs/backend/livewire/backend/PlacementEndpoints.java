package livewire.backend;

/** Endpoints of the backend replacement (see Backend). */
class PlacementEndpoints {

    static void register(Backend b) {
    }
}

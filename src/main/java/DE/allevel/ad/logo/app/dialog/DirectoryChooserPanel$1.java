package DE.allevel.ad.logo.app.dialog;

// Empty helper class belonging to DirectoryChooserPanel

class DirectoryChooserPanel$1 {}

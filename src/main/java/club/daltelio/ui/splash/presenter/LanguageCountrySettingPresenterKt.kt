package club.daltelio.ui.splash.presenter
